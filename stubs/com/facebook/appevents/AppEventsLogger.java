// Stand-in for the Facebook SDK's AppEventsLogger: there is no Facebook service here, so no app events are sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
