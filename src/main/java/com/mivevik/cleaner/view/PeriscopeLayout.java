/*
 * Adds image children that fly along random curved paths and removes each child when its animation
 * ends. Each new instance picks one of three themes, which fixes the image set and the direction.
 * Themes 0 and 1 rise from below the bottom edge to above the top. Theme 2 descends from the upper
 * right toward the lower left. Each flight is a 500 ms fade and scale-in followed by a 7.5 s path
 * animation. PathUpdateListener moves the child each frame, and RemoveViewOnEndListener removes it
 * at the end. Random ranges use the size cached in onMeasure, so addRandomBalloon must run after
 * the layout is measured.
 */
package com.mivevik.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smarttap.allcleaner.R;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {

    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private Random random = new Random();
    private int layoutWidth;
    private int layoutHeight;
    private int balloonWidth;
    private int balloonHeight;
    private LayoutParams layoutParams;
    /**
     * The four interpolators, indexed 0 to 3, so random.nextInt(4) can pick any of them.
     */
    private Interpolator[] interpolators;
    private Drawable[] drawables;
    /**
     * 0, 1 or 2; fixed at construction and used by addRandomBalloon to choose images, margin and
     * direction.
     */
    private int theme;

    public PeriscopeLayout(Context context) {
        super(context);
        initInterpolators();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInterpolators();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        initInterpolators();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInterpolators();
    }

    /**
     * Builds entrance-then-ascent for one child. The last playSequentially call sets that order.
     */
    private Animator createAscendingSet(final View child) {

        AnimatorSet mEntranceSet = createEntranceSet(child);
        ValueAnimator mAscendingAnimator = createAscendingAnimator(child);
        AnimatorSet mSet = new AnimatorSet();
        mSet.playSequentially(mEntranceSet);
        mSet.playSequentially(mEntranceSet, mAscendingAnimator);
        // On an AnimatorSet, setInterpolator applies to its child animations, so this random pick
        // replaces the entrance set's own random interpolator.
        mSet.setInterpolator(interpolators[random.nextInt(4)]);
        mSet.setTarget(child);
        return mSet;
    }

    private Animator createDescendingSet(final View child) {

        AnimatorSet mEntranceSet = createEntranceSet(child);
        ValueAnimator mDescendingAnimator = createDescendingAnimator(child);
        AnimatorSet mSet = new AnimatorSet();
        mSet.playSequentially(mEntranceSet);
        mSet.playSequentially(mEntranceSet, mDescendingAnimator);
        mSet.setInterpolator(interpolators[random.nextInt(4)]);
        mSet.setTarget(child);
        return mSet;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached for random ranges. While these are 0, random.nextInt calls with them as the bound
        // throw.
        layoutWidth = getMeasuredWidth();
        layoutHeight = getMeasuredHeight();
    }

    private void initInterpolators() {
        interpolators = new Interpolator[4];
        interpolators[0] = accelerateInterpolator;
        interpolators[1] = linearInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;

        // Picked once per instance, so one layout shows a single theme for its lifetime.
        theme = random.nextInt(3);
    }

    private AnimatorSet createEntranceSet(View target) {
        // All three properties go from 0.2 to 1, so the child fades in while growing from a fifth
        // of its size.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2F, 1);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2F, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2F, 1);
        AnimatorSet mEntranceSet = new AnimatorSet();
        mEntranceSet.setDuration(500);
        mEntranceSet.playTogether(alpha, scaleX, scaleY);
        mEntranceSet.setInterpolator(interpolators[random.nextInt(4)]);
        mEntranceSet.setTarget(target);
        return mEntranceSet;
    }

    private ValueAnimator createAscendingAnimator(final View child) {
        // The start x is random.nextInt(layoutWidth + 50) - 50. For a width of 1000 that is
        // -50..999, at y layoutHeight + balloonHeight, just below the bottom. The end is at
        // -balloonHeight, just above the top. The two control points come from randomPointScaled:
        // scale 2 keeps one within the upper half of the height, and scale 1 allows the full
        // height.
        ValueAnimator mAscendingAnimator = ValueAnimator.ofObject(new BezierEvaluator(randomPointScaled(2), randomPointScaled(1)),
                new PointF(random.nextInt(layoutWidth + 50) - 50, layoutHeight + balloonHeight),
                new PointF(random.nextInt(getWidth() + 50) - 50, 0 - balloonHeight));
        mAscendingAnimator.addUpdateListener(new PathUpdateListener(child));
        mAscendingAnimator.setTarget(child);
        mAscendingAnimator.setDuration(7500);
        return mAscendingAnimator;
    }

    private ValueAnimator createDescendingAnimator(final View child) {
        // Example for a width of 1000: the start x is 565..1064 above the top, and the end x is
        // -50..449 below the bottom, so the path crosses right to left. random.nextInt needs a
        // positive bound, so the width must be at least 2 here; that exception is not caught.
        ValueAnimator mDescendingAnimator = ValueAnimator.ofObject(new BezierEvaluator(randomPointScaled(2), randomPointScaled(1)),
                new PointF(random.nextInt(getWidth() / 2) + getWidth() / 2 + 65, 0 - balloonHeight),
                new PointF(random.nextInt(layoutWidth / 2) - 50, layoutHeight + balloonHeight));
        mDescendingAnimator.addUpdateListener(new PathUpdateListener(child));
        mDescendingAnimator.setTarget(child);
        mDescendingAnimator.setDuration(7500);
        return mDescendingAnimator;
    }

    /**
     * Returns a point with x in [0, layoutWidth) and y in [0, layoutHeight / scale). For example,
     * height 1200 with scale 2 gives y 0..599. If a size is 0, nextInt throws. The error is
     * printed, and the point keeps whatever coordinates were already assigned, so it can be (0,
     * 0).
     */
    private PointF randomPointScaled(int scale) {
        PointF point = new PointF();
        try {
            point.x = random.nextInt(layoutWidth);
            point.y = random.nextInt(layoutHeight) / scale;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Each call reloads the theme's drawables, picks one at random and sizes a new ImageView to
     * that drawable's intrinsic size. It adds the view and starts its flight. The bottom-left
     * rules and negative bottom margin only set the first layout position; setX and setY then move
     * the view along the path.
     */
    public void addRandomBalloon() {
        if (theme == 0) {
            int drawableIndex = random.nextInt(6);
            drawables = new Drawable[6];

            drawables[0] = getResources().getDrawable(R.drawable.pic_balloon_1);
            drawables[1] = getResources().getDrawable(R.drawable.pic_balloon_2);
            drawables[2] = getResources().getDrawable(R.drawable.pic_balloon_3);
            drawables[3] = getResources().getDrawable(R.drawable.pic_balloon_4);
            drawables[4] = getResources().getDrawable(R.drawable.pic_balloon_5);
            drawables[5] = getResources().getDrawable(R.drawable.pic_balloon_6);
            // balloonHeight is shared state and must be set before the animators are created,
            // because their start and end y use it.
            balloonHeight = drawables[drawableIndex].getIntrinsicHeight();
            balloonWidth = drawables[drawableIndex].getIntrinsicWidth();
            layoutParams = new LayoutParams(balloonWidth,balloonHeight);
            layoutParams.addRule(ALIGN_PARENT_LEFT,TRUE);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM,TRUE);
            layoutParams.setMargins( 0, 0, 0, -300);
            ImageView child = new ImageView(getContext());
            child.setImageDrawable(drawables[drawableIndex]);
            child.setLayoutParams(layoutParams);
            // The child must be attached before the animation starts; RemoveViewOnEndListener
            // detaches it again.
            this.addView(child);
            Animator mAscendingSet = createAscendingSet(child);
            mAscendingSet.addListener(new RemoveViewOnEndListener(child));
            mAscendingSet.start();
        } else if (theme == 1) {
            int drawableIndex = random.nextInt(3);
            drawables = new Drawable[3];
            drawables[0] = getResources().getDrawable(R.drawable.pic_pugongyin_big);
            drawables[1] = getResources().getDrawable(R.drawable.pic_pugongyin_normal);
            drawables[2] = getResources().getDrawable(R.drawable.pic_pugongyin_small);
            balloonHeight = drawables[drawableIndex].getIntrinsicHeight();
            balloonWidth = drawables[drawableIndex].getIntrinsicWidth();
            layoutParams = new LayoutParams(balloonWidth,balloonHeight);
            layoutParams.addRule(ALIGN_PARENT_LEFT,TRUE);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM,TRUE);
            layoutParams.setMargins( 0, 0, 0, -100);
            ImageView child = new ImageView(getContext());
            child.setImageDrawable(drawables[drawableIndex]);
            child.setLayoutParams(layoutParams);
            this.addView(child);
            Animator mAscendingSet = createAscendingSet(child);
            mAscendingSet.addListener(new RemoveViewOnEndListener(child));
            mAscendingSet.start();
        } else if (theme == 2) {
            int drawableIndex = random.nextInt(3);
            drawables = new Drawable[3];

            drawables[0] = getResources().getDrawable(R.drawable.pic_qianzhihe_1);
            drawables[1] = getResources().getDrawable(R.drawable.pic_qianzhihe_2);
            drawables[2] = getResources().getDrawable(R.drawable.pic_qianzhihe_3);
            balloonHeight = drawables[drawableIndex].getIntrinsicHeight();
            balloonWidth = drawables[drawableIndex].getIntrinsicWidth();
            layoutParams = new LayoutParams(balloonWidth,balloonHeight);
            layoutParams.addRule(ALIGN_PARENT_LEFT,TRUE);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM,TRUE);
            layoutParams.setMargins( 0, 0, 0, -200);
            ImageView child = new ImageView(getContext());
            child.setImageDrawable(drawables[drawableIndex]);
            child.setLayoutParams(layoutParams);
            this.addView(child);
            // Only theme 2 uses the descending path; the other two themes rise.
            Animator mDescendingSet = createDescendingSet(child);
            mDescendingSet.addListener(new RemoveViewOnEndListener(child));
            mDescendingSet.start();
        }
    }

    /**
     * Animator.cancel() also leads to onAnimationEnd, so a cancelled flight removes its child too.
     */
    private class RemoveViewOnEndListener extends AnimatorListenerAdapter {
        private View view;

        public RemoveViewOnEndListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            PeriscopeLayout.this.removeView(view);

        }
    }

    /**
     * Moves the child to each point the BezierEvaluator produces. setX and setY adjust
     * translation, so the point is in this layout's coordinates regardless of the layout rules.
     */
    private class PathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        public PathUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF point = (PointF) animation.getAnimatedValue();
            view.setX(point.x);
            view.setY(point.y);

        }
    }
}
