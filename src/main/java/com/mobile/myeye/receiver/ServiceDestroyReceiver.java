/*
 * Restarts the push service when the push service destroy broadcast arrives. It acts only on the
 * action "com.mobile.myeye.pushservice.destroy", and only when StringUtils2.checkServiceState
 * returns true for the PushService class name, and then starts PushService with an explicit
 * intent.
 */
package com.mobile.myeye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.myeye.service.PushService;

import app.player.core.utils.StringUtils2;

/**
 * 推送服务被销毁时，尝试重新启动推送服务
 *
 */
public class ServiceDestroyReceiver extends BroadcastReceiver {
    public Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiving context is stored in the public field, and the later calls use that stored
        // value.
        this.context = context;
        if (intent.getAction()
                .equals("com.mobile.myeye.pushservice.destroy")) {
            if (StringUtils2.checkServiceState(this.context,
                    "com.mobile.myeye.service.PushService")) {
                Intent it = new Intent(this.context, PushService.class);

                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startService(it);
            }
        }
    }
}
