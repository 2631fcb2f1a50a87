// Stand-in for the vendor SDK's user info manager: would fetch the logged-in account's profile from the vendor's account server.
package com.lib.bean.userinfo;

import android.content.Context;

public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();

    public static UserInfoManager getInstance(Context context) {
        return INSTANCE;
    }

    // The app reads nothing back from this fetch, so the stand-in fetches nothing.
    public void getUserInfoFromServer() {
    }
}
