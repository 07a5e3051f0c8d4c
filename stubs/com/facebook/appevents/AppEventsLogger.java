// Stand-in for the Facebook app events logger (com.facebook.appevents.AppEventsLogger): sends nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
