/*
 * Shows the given text in a short toast through the supplied context.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast显示Utils<br>
 */
public class ToastUtils {
	public static void showToast(Context context,CharSequence text){
		Toast.makeText(context, text,  Toast.LENGTH_SHORT).show();
	}
}
