// Stand-in for the ActiveAndroid ORM's entry point: opens the app's model database (see Cache).
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    public static void initialize(Context context) {
        Cache.initialize(context);
    }
}
