/*
 * Keeps a FunSDK integer attribute in step with the active network type. onCreate registers
 * NetStateReceiver for connectivity broadcasts through ReceiverUtils, and onDestroy unregisters
 * it. Each broadcast looks up the active network and, when it is available, sets attribute 7 to 1
 * for Wi-Fi or 2 for Ethernet and mobile.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.lib.FunSDK;

import app.common.ReceiverUtils;

/**
 *  监听网络状态服务
 */
public class ListenNetStateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Created in onCreate and unregistered in onDestroy, so it lives as long as the service.
     */
    public NetStateReceiver netStateReceiver;
    public void onCreate() {
        super.onCreate();
        netStateReceiver = new NetStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ReceiverUtils.registerReceiver(this, netStateReceiver, filter);
    }
    
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netStateReceiver);
    }
    
    public class NetStateReceiver extends BroadcastReceiver {

        public NetworkInfo networkInfo;
        
        public ConnectivityManager connectivityManager;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                
                // getSystemService resolves to the enclosing service, because the receiver is an
                // inner class.
                connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // With no active network or an unavailable one the attribute is left unchanged.
                // Network types other than the three below also leave it unchanged.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        // wifi网络
                        FunSDK.SetFunIntAttr(7, 1);
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        // 有线网络;
                        FunSDK.SetFunIntAttr(7, 2);
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // 移动网络;
                        FunSDK.SetFunIntAttr(7, 2);
                    }
                }
                
            }
        }
        
    }

}
