package com.evralio.wakeup.battery.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Paints an animated diagonal gradient behind the children. The animation starts at construction
 * and loops every 20 s while the view is attached.
 */
public class ColorRelativeLayout extends RelativeLayout {
    private int width = 0, height = 0, frameCount = 0;
    private int animStart = 0;
    private int animEnd = 360;
    private int hueOffset = 0;
    private Paint paint = new Paint();
    private Shader gradientShader;
    private ValueAnimator valueAnimator;

    public ColorRelativeLayout(Context context) {
        this(context, null);
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A view group skips onDraw unless told otherwise, and the gradient is painted there.
        setWillNotDraw(false);
        startAnimation();
    }

    /**
     * Shifts the hue by hueOffset - 60 degrees and keeps saturation and lightness. For example,
     * hue 200 with offset 30 gives 170. Results below 0 or from 360 up are wrapped.
     */
    private int shiftHue(int color) {
        int newColor = color;
        int hueShift = 60;
        int red, green, blue;
        int alpha = (newColor >> 24) & 0xff;
        red = (newColor >> 16) & 0xff;
        green = (newColor >> 8) & 0xff;
        blue = newColor & 0xff;
        float [] hsl = new float[3];
        ColorUtils.RGBToHSL(red, green, blue, hsl);
        //hue takes range from 0 to 360
        hsl[0] = hsl[0] - hueShift + hueOffset;
        if (hsl[0] < 0) {
            hsl[0] = 360 + hsl[0];
        } else if (hsl[0] >= 360) {
            hsl[0] = hsl[0] - 360;
        }
        newColor = ColorUtils.HSLToColor(hsl);
        return newColor;
    }

    private void startAnimation() {
        //generating random hueOffset
        hueOffset = new Random().nextInt(100);
        valueAnimator =
                ValueAnimator.ofObject(new HueEvaluator(0.6f, 0.6f, hueOffset), animStart, animEnd);
        valueAnimator.setDuration(20000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //only rebuild the gradient on every fifth update
                frameCount++;
                // Rebuilding the gradient only every fifth update cuts LinearGradient allocations.
                if (frameCount == 5) {
                    frameCount = 0;
                    // The animated value is used directly as a color int.
                    int initialColor = (int) animation.getAnimatedValue();
                    int finalColor = shiftHue(initialColor);
                    // width and height stay 0 until the first onDraw, so earlier gradients span no
                    // area.
                    gradientShader = new LinearGradient(0, 0, width, height,
                            initialColor, finalColor, Shader.TileMode.CLAMP);
                    paint.setShader(gradientShader);
                    invalidate();
                }
            }
        });
        //start the animation
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started again after a detach, which cancelled it.
        if (!valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override protected void onDetachedFromWindow() {
        // The endless animator would otherwise keep running and hold this view.
        valueAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onDraw(Canvas canvas) {
        // The size is taken once from the first canvas. Later size changes keep the old size.
        if (width == 0) {
            width = canvas.getWidth();
        }
        if (height == 0) {
            height = canvas.getHeight();
        }
        // Nothing is painted behind the children until the first gradient exists.
        if (gradientShader != null) {
            canvas.drawRect(0, 0, width, height, paint);
        }
        super.onDraw(canvas);
    }



}
