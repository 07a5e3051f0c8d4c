/*
 * A FrameLayout that draws its children into an offscreen layer, then erases each corner outside a
 * quarter circle of that corner's radius. The erasing uses DST_OUT, so the corners become
 * transparent. Radii come from the RoundAngleFrameLayout styleable. Any corner without its own
 * value uses the shared default, and a radius of 0 leaves that corner square.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarttap.allcleaner.R;

public class RoundAngleFrameLayout extends FrameLayout {
    
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomLeft;
    private float radiusBottomRight;
    private Paint clearPaint;
    private Paint layerPaint;
    
    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes all four radii stay 0, so nothing is rounded.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // Styleable index 0 is the shared default, and indices 1 to 4 are the per-corner
            // radii, read as pixel dimensions. For example, a default of 24 px applies to every
            // corner left unset.
            float defaultRadius = arr.getDimension(0, 0);
            radiusTopLeft = arr.getDimension(1, defaultRadius);
            radiusTopRight = arr.getDimension(2, defaultRadius);
            radiusBottomLeft = arr.getDimension(3, defaultRadius);
            radiusBottomRight = arr.getDimension(4, defaultRadius);
            arr.recycle();
        }
        clearPaint = new Paint();
        clearPaint.setColor(0xffffffff);
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        // With DST_OUT, wherever this opaque paint draws, the layer's existing pixels are cleared;
        // the white colour only supplies full alpha.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        // Without a transfer mode, the layer is composited normally when restore() runs.
        layerPaint.setXfermode(null);
    }
    
    /**
     * Erases the region between the square corner and the arc. For example, with r 20 this is the
     * 20×20 square at the origin minus a quarter disc centred at (20, 20).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (radiusTopLeft > 0) {
            Path path = new Path();
            path.moveTo(0, radiusTopLeft);
            path.lineTo(0, 0);
            path.lineTo(radiusTopLeft, 0);
            // The arc starts at the top of the circle (r, 0) and sweeps -90° to its left point (0,
            // r), closing the corner region.
            path.arcTo(new RectF(0, 0, 2 * radiusTopLeft, 2 * radiusTopLeft), -90, -90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }
    
    private void drawTopRightCorner(Canvas canvas) {
        if (radiusTopRight > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - radiusTopRight, 0);
            path.lineTo(width, 0);
            path.lineTo(width, radiusTopRight);
            // Starts at the circle's right point (width, r) and sweeps -90° to its top point
            // (width − r, 0).
            path.arcTo(new RectF(width - radiusTopRight * 2, 0, width, radiusTopRight * 2), 0, -90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }
    
    private void drawBottomLeftCorner(Canvas canvas) {
        if (radiusBottomLeft > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - radiusBottomLeft);
            path.lineTo(0, height);
            path.lineTo(radiusBottomLeft, height);
            // Starts at the circle's bottom point (r, height) and sweeps +90° to its left point
            // (0, height − r).
            path.arcTo(new RectF(0, height - radiusBottomLeft * 2, radiusBottomLeft * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }
    
    private void drawBottomRightCorner(Canvas canvas) {
        if (radiusBottomRight > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - radiusBottomRight, height);
            path.lineTo(width, height);
            path.lineTo(width, height - radiusBottomRight);
            // Starts at the circle's right point (width, height − r) and sweeps +90° to its bottom
            // point (width − r, height).
            path.arcTo(new RectF(width - radiusBottomRight * 2, height - radiusBottomRight * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, clearPaint);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer limits the DST_OUT erasing to this view's own drawing, so whatever
        // lies behind the view stays intact. The corners must be drawn after the children and
        // before restore.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), 
                layerPaint , Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | 
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.dispatchDraw(canvas);
        
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        
        // restore() composites the layer, with its transparent corners, onto the canvas below.
        canvas.restore();
    }
}
