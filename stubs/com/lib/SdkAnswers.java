// Stand-in for the vendor SDK: its handle table and the way it answers a call. Not a vendor class; FunSDK and
// MpsClient share it. A handle names an IFunSDKResult; an answer reaches it on the main looper.
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public final class SdkAnswers {
    private static final Map<Integer, IFunSDKResult> results = new HashMap<>();
    private static int lastHandle;

    private SdkAnswers() {
    }

    // Handles start at 1: callers read 0 or -1 as "none".
    public static synchronized int newHandle() {
        return ++lastHandle;
    }

    static synchronized int register(int handle, IFunSDKResult result) {
        if (handle <= 0 || !results.containsKey(handle)) {
            handle = newHandle();
        }
        results.put(handle, result);
        return handle;
    }

    static synchronized void unregister(int handle) {
        results.remove(handle);
    }

    private static synchronized IFunSDKResult find(int handle) {
        return results.get(handle);
    }

    // Answers on the main looper with what = msgId, arg1 (>= 0 success, else an error code) and arg2. Nothing is
    // sent if the handle is gone by then.
    public static void answer(final int handle, final int msgId, final int arg1, final int arg2, final MsgContent content) {
        if (msgId != 1) {
            com.lib.world.Logs.line("OnFunSDKResult what " + msgId + " arg1 " + arg1 + " arg2 " + arg2);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IFunSDKResult result = find(handle);
                if (result == null) {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = msgId;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                result.OnFunSDKResult(msg, content);
            }
        });
    }
}
