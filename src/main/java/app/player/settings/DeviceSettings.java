package app.player.settings;

/**
 * How the user logged in. mode is the login type: 1 account, 2 local, 3 direct (device access
 * point), 4 WeChat, 5 Google, 6 Facebook, 0 logged out. enabled is set for the account logins
 * (1, 4, 5, 6): the ones that can log in again by themselves and that reach the cloud services.
 */
public class DeviceSettings {
    private int mode;
    private boolean enabled;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.enabled = autoLogin;
    }
}
