/*
 * A TextView that shows a float value as a whole-number percentage. animateToValue runs a
 * NineOldAndroids ValueAnimator from the stored value to the target. Each frame goes through
 * setValue, which updates both the field and the text.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class PercentTextView extends TextView {

    private float value;
    
    public PercentTextView(Context context) {
        this(context,null,0);
    }
    public PercentTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PercentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void animateToValue(float value){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f).setDuration(1000);
        // The animation starts from the last value shown, initially 0, so consecutive calls
        // continue from wherever the previous animation left off.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.value,value);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setValue((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(3000);
        // Only valueAnimator is added to the set, so the set runs the 3-second count alone.
        animatorSet.playTogether(valueAnimator);
        animatorSet.start();
    }
    
    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        // The int cast truncates toward zero. For example, 42.9 shows as "42%" and -0.5 as "0%".
        setText((int)value + "%");
    }
}
