package com.mivevik.cleaner;

import com.smarttap.allcleaner.R;

/**
 * Attribute array of RoundAngleFrameLayout, as aapt generates it from res/values/attrs.xml.
 */
public class Res {

    public static class Styleable {
        public static final int[] RoundAngleFrameLayout = R.styleable.RoundAngleFrameLayout;
    }
}
