/*
 * Sweeps a highlight over the text by drawing the glyphs with a gradient shader and moving that
 * shader each frame. onSizeChanged builds a gradient one view-width wide, text colour to white and
 * back, placed just left of the view. onDraw shifts it and schedules the next frame 100 ms later,
 * so the loop runs as long as the view keeps being drawn.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Call-to-action label with a white shine that sweeps across the text again and again.
 */
public class FlashTextView extends TextView {

    private LinearGradient gradient;
    private Matrix matrix;
    private int viewWidth;
    private int translate;

    public FlashTextView(Context context) {
        this(context, null, 0);
    }

    public FlashTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // A zero width would make an empty gradient, so the text stays plain until a real size
        // arrives.
        if (viewWidth > 0) {
            int color = getCurrentTextColor();
            // The gradient spans x from -width to 0, and CLAMP extends the text colour beyond both
            // ends, so at translate 0 the text looks plain.
            gradient = new LinearGradient(-viewWidth, 0, 0, 0,
                    new int[]{color, Color.WHITE, color}, new float[]{0, 0.5f, 1},
                    Shader.TileMode.CLAMP);
            // The shader is set on the TextView's own paint, so all the text is drawn through it.
            // The colour is captured here, so a later text colour change shows only after the next
            // size change.
            getPaint().setShader(gradient);
            matrix = new Matrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null) {
            // The shine moves a tenth of the width per frame and starts over past the right edge.
            translate += viewWidth / 10;
            if (translate > 2 * viewWidth) {
                translate = -viewWidth;
            }
            matrix.setTranslate(translate, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateDelayed(100);
        }
    }
}
