/*
 * Callback fired when the device list needs to be refreshed.
 */
package common.app.base.listener;

public interface OnDeviceRefreshListener {
    void onRefresh();
}
