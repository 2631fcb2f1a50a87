/*
 * Tells callers whether the app state looks lost, using the device list held by DeviceManager and
 * a status that stays -1 until setStatus changes it.
 */
package app.status;

import android.content.Context;

import com.mobile.myeye.activity.WelcomeActivity;

import app.player.DeviceManager;
import core.camera.app.util.StringUtils3;

public class StatusChecker {
    public static StatusChecker instance;

    public int status = -1;


    public static StatusChecker getInstance() {
        if (instance == null) {
            instance = new StatusChecker();
        }
        return instance;
    }

    public boolean isRecycleNeeded(Context context) {
        // the welcome screen itself is never treated as recycled
        if (context != null && !StringUtils3.isEqual(WelcomeActivity.class.getName(), context.getClass().getName())) {
            // Any screen other than the welcome one counts as recycled while status is still -1 or
            // the device list is null; a null context always gives false.
            if (status == -1) {
                    System.out.println("STATUS_RECYCLE");
                 return true;
            }
            if (DeviceManager.getInstance().getDeviceList() == null) {
                System.out.println("getDevList is NULL");
                return true;
            }
        }
        return false;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
