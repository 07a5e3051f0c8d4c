/*
 * Draws a ring-shaped progress gauge: a full background circle, a coloured arc that starts at 12
 * o'clock and grows clockwise with progress out of 100, centred text and optional grey hints above
 * and below it. Attributes are read once in init into the fields and three Paint objects. The
 * setters update a field and its paint, and most of them request a redraw.
 */
package com.evralio.wakeup.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.smarttap.allcleaner.R;

public class CircleProgressView extends View {
    /**
     * setProgress caps progress at this value. No setter changes it, so the scale is always 0 to
     * 100.
     */
    private float maxProgress = 100;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private float progress = 0;
    /**
     * The arc rectangle is inset by half of this width only, so a wider progress stroke reaches
     * past the square's edge.
     */
    private float backgroundStrokeWidth = 12;
    private float strokeWidth = 12;
    private float textStrokeWidth = 2;
    private int colors = Color.WHITE;
    private int backgroundColor = Color.GRAY;
    private RectF progressRect;
    private String centerText;
    private String topHint;
    private String bottomHint;
    private Context context;
    private Paint textPaint;
    private int textColor = Color.WHITE;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Uses the offered size under EXACTLY and AT_MOST. UNSPECIFIED gives a fixed 110 pixels.
     */
    private int measureSize(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return size;
        }
        return 110;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        progressRect = new RectF();
        // Indices 0 to 5 are mapped to fields as read here and must follow the attribute order of
        // R.styleable.CircularProgressBar.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
        try {
            progress = array.getFloat(0, progress);
            backgroundStrokeWidth = array.getFloat(4, backgroundStrokeWidth);
            strokeWidth = array.getFloat(3, strokeWidth);
            textStrokeWidth = array.getFloat(5, textStrokeWidth);
            colors = array.getInt(1, colors);
            backgroundColor = array.getInt(2, backgroundColor);
        } finally {
            array.recycle();
        }
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(colors);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(textStrokeWidth);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundStrokeWidth() {
        return backgroundStrokeWidth;
    }

    public int getColors() {
        return colors;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getProgress() {
        return progress;
    }

    public String getCenterText() {
        return centerText;
    }

    public String getTopHint() {
        return topHint;
    }

    public String getBottomHint() {
        return bottomHint;
    }

    public float getTextStrokeWidth() {
        return textStrokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Both sides take the smaller one so the ring stays round and sits at the top left. For
        // example, a 300x200 view draws in its left 200x200.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        canvas.drawColor(Color.TRANSPARENT);
        progressRect.left = backgroundStrokeWidth / 2f;
        progressRect.top = backgroundStrokeWidth / 2f;
        progressRect.right = width - (backgroundStrokeWidth / 2f);
        progressRect.bottom = height - (backgroundStrokeWidth / 2f);
        canvas.drawArc(progressRect, -90, 360, false, backgroundPaint);
        // The sweep is a share of a full turn. For example, progress 40 gives 40/100*360 = 144
        // degrees clockwise from -90, which is 12 o'clock.
        canvas.drawArc(progressRect, -90, (progress / maxProgress) * 360, false, progressPaint);

        String centerText = this.centerText;
        if (centerText == null) {
            // The default text cuts off the fraction, so 57.9 shows as "57%".
            centerText = ((int) progress) + "%";
        }
        // The text is a quarter of the height, centred by its measured width, with its baseline at
        // height/2 + height/8. With integer math at height 200, that is size 50 and baseline 125.
        textPaint.setTextSize(height / 4);
        textPaint.setColor(textColor);
        int wordWidth = (int) textPaint.measureText(centerText, 0, centerText.length());
        // The colour is set again on each draw because the top hint below leaves the paint grey.
        canvas.drawText(centerText, (width / 2) - (wordWidth / 2), (height / 2) + (height / 4) / 2, textPaint);

        if (!TextUtils.isEmpty(topHint)) {
            textPaint.setStrokeWidth(textStrokeWidth);
            String wordTop = topHint;
            // Hint text is one eighth of the height, with its baseline at height/4 + height/16. At
            // height 200 that is size 25 and baseline 62.
            textPaint.setTextSize(height / 8);
            textPaint.setColor(Color.rgb(153, 153, 153));
            wordWidth = (int) textPaint.measureText(wordTop, 0, wordTop.length());
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(wordTop, (width / 2) - (wordWidth / 2), (height / 4) + (height / 8) / 2, textPaint);
        }

        if (!TextUtils.isEmpty(bottomHint)) {
            textPaint.setStrokeWidth(textStrokeWidth);
            String wordBottom = bottomHint;
            // The colour is not set here, so the bottom hint is grey only when a top hint was
            // drawn just before it; otherwise it uses textColor.
            textPaint.setTextSize(height / 8);
            wordWidth = (int) textPaint.measureText(wordBottom, 0, wordBottom.length());
            textPaint.setStyle(Paint.Style.FILL);
            // The baseline is 3*height/4 + height/16, for example 150 + 12 = 162 at height 200.
            canvas.drawText(wordBottom, (width / 2) - (wordWidth / 2), ((height * 3) / 4) + (height / 8) / 2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size that the super call just set, so the mode rules in measureSize apply.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
        requestLayout();
    }

    public void setBackgroundStrokeWidth(float backgroundStrokeWidth) {
        this.backgroundStrokeWidth = backgroundStrokeWidth;
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        requestLayout();
        invalidate();
    }

    public void setColors(int colors) {
        this.colors = colors;
        progressPaint.setColor(colors);
        invalidate();
        requestLayout();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        progressPaint.setStrokeWidth(strokeWidth);
        requestLayout();
        invalidate();
    }

    public void setProgress(float progress) {
        // Values above the maximum are capped, so 130 becomes 100. Only a redraw is requested,
        // because the measured size never depends on progress.
        this.progress = progress <= maxProgress ? progress : maxProgress;
        invalidate();
    }

    /**
     * No invalidate here. The new text appears on the next redraw, for example after setProgress.
     */
    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    /**
     * Like setCenterText, this requests no redraw, and the same holds for setBottomHint.
     */
    public void setTopHint(String topHint) {
        this.topHint = topHint;
    }

    public void setBottomHint(String bottomHint) {
        this.bottomHint = bottomHint;
    }

    public void setTextStrokeWidth(float textStrokeWidth) {
        this.textStrokeWidth = textStrokeWidth;
        textPaint.setStrokeWidth(textStrokeWidth);
        requestLayout();
        invalidate();
    }
}
