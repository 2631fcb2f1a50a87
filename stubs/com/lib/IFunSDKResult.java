// Stand-in for the vendor SDK's result callback: every answer to a call made under a handle arrives here.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent msgContent);
}
