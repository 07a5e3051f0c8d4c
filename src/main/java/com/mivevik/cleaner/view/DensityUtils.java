/*
 * Converts dp to whole pixels and rounds to nearest by adding 0.5 before truncating, so 10dp at
 * density 1.5 gives 15.
 */
package com.mivevik.cleaner.view;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(float dp,Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale +0.5f);
    }
}
