/*
 * A ScrollView that settles at either the top or a snap offset, taken from
 * MainActivityStart.getTopContainerBottom(), when a fling starts or a touch ends. setMainActivity
 * must be called before the user scrolls, because every snap decision reads the offset from the
 * activity. onTouchEvent clears scrollHandled and lets ScrollView process the event, which may
 * call fling; if fling has not decided where the scroll ends, it snaps by position on release.
 * Each snap to the offset calls clearFirstRun on the activity.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.mivevik.cleaner.activity.MainActivityStart;

public class StatusScrollView extends ScrollView {

    private static float sFrictionScale;
    private static float sScrollFriction;
    private static float sDecelerationRate;

    static {
        sScrollFriction = ViewConfiguration.getScrollFriction();
        // As the framework's scrollers: gravity, inches per metre, pixels per inch, 0.84.
        sFrictionScale = SensorManager.GRAVITY_EARTH * 39.37f * Resources.getSystem().getDisplayMetrics().density * 160.0f * 0.84f;
        // ln 0.78 / ln 0.9 is about 2.358, so flingDistance raises its velocity term to the power
        // 2.358 / 1.358, about 1.736.
        sDecelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
    }

    private MainActivityStart mainActivity;
    private Scroller scroller;
    /**
     * Set by fling when it has decided where the scroll ends, so onTouchEvent skips its
     * position-based snap for that gesture.
     */
    private boolean scrollHandled = false;

    public StatusScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    public StatusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public StatusScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    private int getSnapPosition()
    {
        return mainActivity.getTopContainerBottom();
    }

    // Estimated distance travelled by a fling with the given velocity.
    private double flingDistance(int velocity) {
        // The result equals C * (0.35 * |v| / C)^(rate / (rate - 1)) with C = sScrollFriction *
        // sFrictionScale, so the distance grows faster than linearly with speed and ignores the
        // sign of the velocity.
        final double l = flingDeceleration(velocity);
        final double decelMinusOne = sDecelerationRate - 1.0;
        return sScrollFriction * sFrictionScale * Math.exp(sDecelerationRate / decelMinusOne * l);
    }

    private double flingDeceleration(int velocity) {
        final float INFLEXION = 0.35f;
        final double l = Math.log(INFLEXION * Math.abs(velocity) / (sScrollFriction
                * sFrictionScale));
        return l;
    }

    public void setMainActivity(MainActivityStart mainActivity)
    {
        this.mainActivity = mainActivity;
    }

    @Override
    public void computeScroll() {
        // Advances the private scroller while it runs and applies its position before ScrollView
        // does its own scroll computation.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void fling(int velocityY) {
        // Below the snap offset a fling never runs freely: a positive velocity goes to the offset,
        // otherwise it goes to the top. At or past the offset, a negative velocity that would
        // travel farther than the distance left to the offset stops at the offset; all other
        // flings run normally.
        if(getScrollY() < getSnapPosition()) {
            if(velocityY > 0) {
                scrollHandled = true;
                smoothScrollTo(0, getSnapPosition());
                mainActivity.clearFirstRun();
            } else {
                scrollHandled = true;
                smoothScrollTo(0,0);
            }
        } else {
            if(velocityY<0) {
                // scrollHandled stays false here, but the position checks in onTouchEvent do
                // nothing while scrollY is at or beyond the snap offset.
                if (getScrollY() - getSnapPosition() < flingDistance(velocityY)) {
                    smoothScrollTo(0, getSnapPosition());
                    mainActivity.clearFirstRun();
                } else {
                    super.fling(velocityY);
                }
            } else {
                scrollHandled = true;
                super.fling(velocityY);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Reset before super so only a fling started while this event is processed can mark the
        // gesture handled.
        scrollHandled = false;
        boolean handled = super.onTouchEvent(motionEvent);

        if(motionEvent.getAction() == MotionEvent.ACTION_UP
                || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if(!scrollHandled) {
                // With the snap offset at 600, a release at 150 (under a third) returns to 0, at
                // 400 goes to 600, and at 700 stays where it is.
                if (getScrollY() < getSnapPosition() / 3) {
                    smoothScrollTo(0, 0);
                } else if (getScrollY() < getSnapPosition()) {
                    smoothScrollTo(0, getSnapPosition());
                    mainActivity.clearFirstRun();
                }
            }
        }
        return handled;
    }
}
