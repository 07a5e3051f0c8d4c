// Stand-in for an unidentified SDK's entry class (com.a.a.a): starts nothing.
package com.a.a.a;

import android.content.Context;

public class a_2 {
    public static a_2 a(Context context, b config) {
        return new a_2();
    }

    public void b() {
    }
}
