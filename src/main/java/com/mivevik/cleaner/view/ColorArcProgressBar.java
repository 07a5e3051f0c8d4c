/*
 * Draws a round gauge as two strokes on one square box. A translucent white track covers the full
 * arc, and a solid white arc sweeps in proportion to the value from setCurrentValues, which clamps
 * it and asks for a redraw. The box is the largest square inside the padding, centred, and shrunk
 * by half the stroke so the round caps stay inside the view.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge over 270 degrees, open at the bottom: a faint track and, over it, the share of the
 * current value out of 100.
 */
public class ColorArcProgressBar extends View {

    /**
     * Android angles run clockwise from three o'clock. Starting at 135 degrees and sweeping 270
     * begins at lower left, passes over the top and ends at lower right, leaving a 90 degree gap
     * at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float currentValues;

    public ColorArcProgressBar(Context context) {
        this(context, null, 0);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints use the same 8 dp width, so the progress stroke lies exactly over the track.
        float strokeWidth = DensityUtils.dpToPx(8, context);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        // White at alpha 64 out of 255, about a quarter opaque, so the track shows faintly under
        // the solid progress arc.
        trackPaint.setColor(Color.argb(64, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the value shown, a percentage; values outside 0-100 are drawn as the nearest end.
     */
    public void setCurrentValues(float currentValues) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.currentValues = Math.max(0, Math.min(100, currentValues));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so half its width is inset on each side; without this
        // the outer edge of the arc would be clipped.
        float inset = trackPaint.getStrokeWidth() / 2;
        // For example, a 200 by 120 px view without padding gives size 120 and left (200 - 120) /
        // 2 = 40. The square then spans x 40 to 160 and y 0 to 120 before the inset.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Value 50 sweeps 270 * 50 / 100 = 135 degrees, half the track.
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * currentValues / 100, false, progressPaint);
    }
}
