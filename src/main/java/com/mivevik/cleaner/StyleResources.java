package com.mivevik.cleaner;

import com.smarttap.allcleaner.R;

/**
 * Attribute arrays of the custom views, as aapt generates them from res/values/attrs.xml.
 */
public class StyleResources {

    public static class Styleables {
        public static final int[] SmileBar = R.styleable.SmileBar;
        public static final int[] CircularProgressBar = R.styleable.CircularProgressBar;
        public static final int[] FixedSwitchPreference = R.styleable.FixedSwitchPreference;
    }
}
