// Stand-in for the Facebook app events logger (com.facebook.appevents, minified name g): sends nothing.
package com.facebook.appevents;

import android.content.Context;

public class g {
    public static g a(Context context) {
        return new g();
    }

    public void a(String eventName) {
    }
}
