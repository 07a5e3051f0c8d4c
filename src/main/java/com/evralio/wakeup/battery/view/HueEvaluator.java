/*
 * Turns a hue animation into colours: the interpolated hue plus hueOffset, wrapped at 360, is
 * converted from HSL at a fixed saturation and lightness.
 */
package com.evralio.wakeup.battery.view;

import android.animation.TypeEvaluator;
import android.support.v4.graphics.ColorUtils;

/**
 * Interpolates a hue in degrees and returns the colour of that hue, shifted by hueOffset, at a
 * fixed saturation and lightness.
 */
public class HueEvaluator implements TypeEvaluator<Integer> {
    private float saturation;
    private float lightness;
    private int hueOffset;

    public HueEvaluator(float saturation, float lightness, int hueOffset) {
        this.saturation = saturation;
        this.lightness = lightness;
        this.hueOffset = hueOffset;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // Example: start 0, end 360, fraction 0.5 and offset 200 give 180 + 200 = 380, and 380 %
        // 360 = 20 degrees.
        float hue = (startValue + fraction * (endValue - startValue) + hueOffset) % 360;
        return ColorUtils.HSLToColor(new float[]{hue, saturation, lightness});
    }
}
