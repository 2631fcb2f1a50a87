package lib.myeye.core.listener;

/**
 * Live view: a device has to be reconnected, or the play list reloaded.
 */
public interface OnDeviceStateListener {
    void onStopDevice(String devId);

    void reloadPlayList();
}
