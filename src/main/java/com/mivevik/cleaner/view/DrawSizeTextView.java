/*
 * Shows a byte count as text and reports its unit separately. setSize writes SizeFormatter's text
 * and passes the unit to the listener only when it differs from the last one. animateSize drives
 * setSize from a nineoldandroids ValueAnimator, and release cancels that animator so a running
 * count stops.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivevik.cleaner.util.SizeFormatter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Shows a byte count as a number in KB, MB or GB; the unit goes to the listener whenever it
 * changes, since it is drawn by another view.
 */
public class DrawSizeTextView extends TextView {

    public interface OnChangeUnitListener {
        void setUnitText(String unit);
    }

    private OnChangeUnitListener unitListener;
    /**
     * Starts as KB, so a first size below 1 MB sends no unit change. The listener hears only of
     * moves to MB or GB and back.
     */
    private String unit = "KB";
    /**
     * The last value passed to setSize, which is where the next animateSize starts counting from.
     */
    private long size;
    private ValueAnimator animator;

    public DrawSizeTextView(Context context) {
        this(context, null, 0);
    }

    public DrawSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChangeUnitListener(OnChangeUnitListener listener) {
        this.unitListener = listener;
    }

    public void setSize(long bytes) {
        size = bytes;
        setText(SizeFormatter.formatBytes(bytes));
        // Same thresholds as SizeFormatter.formatBytes.
        String newUnit = bytes >= 1024 * 1024 * 1024 ? "GB" : (bytes >= 1024 * 1024 ? "MB" : "KB");
        if (!newUnit.equals(unit)) {
            unit = newUnit;
            if (unitListener != null) {
                unitListener.setUnitText(unit);
            }
        }
    }

    /**
     * Counts from the size shown now to bytes over 500 ms.
     */
    public void animateSize(long bytes) {
        // Cancels any running count first, so two animators never write to the view at once.
        release();
        // Each frame's value passes through float and is cut back to a whole number by longValue
        // before setSize.
        animator = ValueAnimator.ofFloat(size, bytes);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSize(((Float) animation.getAnimatedValue()).longValue());
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
