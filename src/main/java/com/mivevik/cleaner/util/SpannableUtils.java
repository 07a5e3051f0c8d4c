/*
 * Marks each "label:" prefix in a multi-line message black and 15 dp, from a line start up to and
 * including the next colon. Example: "Name:foo\nSize:1MB" gets spans [0,5) and [9,14). The loop
 * stops when no colon remains, when the colon is the last character, or when no newline follows
 * the colon. A line without a colon takes its span up to a colon on a later line.
 */
package com.mivevik.cleaner.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableUtils {
	
	public static Spannable highlightLabels(String message) {
		int startIndex = 0;
		int colonIndex = 0;
		Spannable spannable = new SpannableString(message);
		
		while( (colonIndex = message.indexOf(":", startIndex) + 1) < message.length() && colonIndex > 0) {
			AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
			spannable.setSpan(absoluteSizeSpan, startIndex, colonIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);  
            spannable.setSpan(colorSpan, startIndex, colonIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            // indexOf returns -1 when no newline follows, so startIndex becomes 0 and the break
            // ends the loop instead of restarting at the top.
            startIndex = (message.indexOf("\n", colonIndex) + 1);
            if(startIndex <= 0)
            	break;
		}
		return spannable;
	}
	
}
