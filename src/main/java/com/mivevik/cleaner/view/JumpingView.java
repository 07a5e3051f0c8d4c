/*
 * Fills the view from a quadratic top edge down to the bottom with anti-aliased white.
 * onSizeChanged sets the edge geometry from the view size, and onDraw rebuilds the path from those
 * fields on every draw.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class JumpingView extends View {
    private Paint paint;
    private Path path;
    private int height;
    private int width;
    private int startY;
    private int controlY;
    private int controlX;

    public JumpingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }


    public JumpingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The single Path is reused, so it must be reset before each rebuild or old segments would
        // accumulate.
        path.reset();
        path.moveTo(0,startY);
        // The top edge runs from the left to the right edge at startY. Its curve bends toward
        // (controlX, controlY) and comes back to startY.
        path.quadTo(controlX,controlY,width,startY);
        path.lineTo(width,height);
        path.lineTo(0,height);
        path.close();

        canvas.drawPath(path, paint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: for a 1080×600 view the control point is (540, 150) and both ends are at y 150.
        // Because controlY equals startY, the top edge is straight, and white fills y 150 to 600.
        this.height = h;
        this.width = w;
        this.controlY = 150;
        this.startY = 150;
        this.controlX = width / 2;
    }
}
