/*
 * Draws a row of five star drawables and turns horizontal touches into a whole-number rating from
 * 0 to 5, which it reports through RatingSliderListener. The constructors call readAttributes,
 * which reads sizes, spacing, the enabled flag, an initial rating and six drawables: one empty and
 * five filled. onMeasure sizes the view from these values, and onSizeChanged computes the touch
 * cell width and the star centres that onDraw translates to. Touches and setRating both update
 * rating, partialRating and dragging, and drawStar reads these to choose each position's drawable.
 * An initial rating from attributes is applied during construction, before any listener can be
 * set.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.smarttap.allcleaner.R;

public class SmileBar extends View {
    /**
     * Whole-number rating returned by getRating; a touch sets it to the ceiling of partialRating.
     */
    private int rating = 0;
    /**
     * While false, drawStar paints every position with emptyStar; touch down, touch move and
     * setRating set it, and only ACTION_CANCEL clears it.
     */
    private boolean dragging;
    /**
     * Last value sent through onRatingChanging, so moves within the same star send no repeat; it
     * is reset to 0 on up and cancel, so a drag that stays at 0 sends nothing.
     */
    private int lastNotified = 0;
    private static final int numStars = 5;
    private Drawable emptyStar;
    private Drawable[] starDrawables;
    private PointF[] starCenters;
    private int starWidth;
    private int starHeight;
    private int starSpacing;
    /**
     * Continuous rating in 0..5 taken from the touch x; drawStar fills every position whose index
     * is at most this value.
     */
    private float partialRating;
    private RatingSliderListener ratingListener;
    private boolean enabledState;
    /**
     * Set to width / 5 in onSizeChanged, so each star's touch cell is an equal fifth of the whole
     * width, padding and spacing included.
     */
    private float cellWidth;

    public interface RatingSliderListener {
        void onRatingChanged(int rating);
        void onRatingChanging(int rating);
        void onTouchCancelled();
    }



    public SmileBar(Context context) {
        super(context);
        init();
    }

    public SmileBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SmileBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Divides x by cellWidth and clamps the result to 0..numStars: with a width of 500, cellWidth
     * is 100, so x 230 gives 2.3 and x 640 gives 5.
     */
    private float toRating(float value) {
        return Math.min(Math.max(value / cellWidth, 0f), numStars);
    }

    private void init() {
        readAttributes(null);
    }

    /**
     * All filled positions share one drawable chosen by the overall rating, not by their own
     * index: with partialRating 2.4, ceil gives 3, so positions 0, 1 and 2 (each at most 2.4) get
     * starDrawables[2] and positions 3 and 4 get emptyStar.
     */
    private void drawStar(Canvas canvas, int i) {
        if (dragging && i <= partialRating) {
            Drawable[] drawables = this.starDrawables;
            int filled = (int)Math.ceil(this.partialRating);
            int index = filled - 1;
            // A partialRating of exactly 0 still lets position 0 pass i <= partialRating, but ceil
            // gives 0 and index -1, so the empty star is drawn instead.
            if(filled > 0){
                this.drawStarImage(canvas, drawables[index]);
            }else{
                this.drawStarImage(canvas, this.emptyStar);
            }
        } else {
            this.drawStarImage(canvas, this.emptyStar);
        }

    }

    /**
     * onDraw has already moved the origin to the star's centre, so shifting by half the size
     * centres the drawable there; save and restore keep the shift from adding up across stars.
     */
    private void drawStarImage(Canvas canvas, Drawable drawable) {
        canvas.save();
        canvas.translate(-this.starWidth / 2, -this.starHeight / 2);
        drawable.setBounds(0, 0, this.starWidth, this.starHeight);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Rebuilds the drawables, the sizes and starCenters each time it runs; sizes are in pixels
     * from getDimensionPixelSize, and a width or height of 0 falls back to the empty star's
     * intrinsic size.
     */
    private void readAttributes(AttributeSet attrs) {
        int star1Res = R.mipmap.icon_reviews_star;
        int star2Res = R.mipmap.icon_reviews_star;
        int star3Res = R.mipmap.icon_reviews_star;
        int star4Res = R.mipmap.icon_reviews_star;
        int star5Res = R.mipmap.icon_reviews_star;
        this.dragging = false;
        if (attrs != null) {
            // Indices 0 to 10 must follow the order of R.styleable.SmileBar: width,
            // height, spacing, enabled, rating, empty star, then the five rating drawables.
            TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.SmileBar, 0, 0);

            try {
                this.starWidth = ta.getDimensionPixelSize(0, 0);
                this.starHeight = ta.getDimensionPixelSize(1, 0);
                this.starSpacing = ta.getDimensionPixelSize(2, 0);
                this.enabledState = ta.getBoolean(3, true);
                this.rating = ta.getInt(4, 0);
                int starResId = ta.getResourceId(5, R.mipmap.icon_reviews_star_hover);
                int resId = ta.getResourceId(6, star1Res);
                int resId2 = ta.getResourceId(7, star2Res);
                int resId3 = ta.getResourceId(8, star3Res);
                int resId4 = ta.getResourceId(9, star4Res);
                int resId5 = ta.getResourceId(10, star5Res);
                Resources res = this.getResources();
                this.emptyStar = ResourcesCompat.getDrawable(res, starResId, null);
                this.starDrawables = new Drawable[] {ResourcesCompat.getDrawable(res, resId, null), ResourcesCompat.getDrawable(res, resId2, null), ResourcesCompat.getDrawable(res, resId3, null), ResourcesCompat.getDrawable(res, resId4, null), ResourcesCompat.getDrawable(res, resId5, null)};
                if (this.starWidth == 0) {
                    this.starWidth = this.emptyStar.getIntrinsicWidth();
                }

                if (this.starHeight == 0) {
                    this.starHeight = this.emptyStar.getIntrinsicHeight();
                }
            } finally {
                // Recycled in finally so the TypedArray is released even when a drawable lookup
                // throws.
                ta.recycle();
            }
        } else {
            // Without attributes the default drawables are used, at the empty star's intrinsic size.
            Resources res = this.getResources();
            this.emptyStar = ResourcesCompat.getDrawable(res, R.mipmap.icon_reviews_star_hover, null);
            this.starDrawables = new Drawable[] {ResourcesCompat.getDrawable(res, star1Res, null), ResourcesCompat.getDrawable(res, star2Res, null), ResourcesCompat.getDrawable(res, star3Res, null), ResourcesCompat.getDrawable(res, star4Res, null), ResourcesCompat.getDrawable(res, star5Res, null)};
            this.starWidth = this.emptyStar.getIntrinsicWidth();
            this.starHeight = this.emptyStar.getIntrinsicHeight();
        }

        // Centres are only allocated here; layoutStars positions them after a size change.
        this.starCenters = new PointF[numStars];

        for(int i = 0; i < numStars; ++i) {
            this.starCenters[i] = new PointF();
        }

        // setRating checks the range, so an attribute rating outside 0..5 throws during
        // construction; no listener exists yet, so no callback fires.
        if (rating != 0) {
            setRating(rating);
        }

    }

    /**
     * Centres sit at mid-height and step right by star width plus spacing, with left padding added
     * before the first: width 40, spacing 10 and padding 8 give x centres 28, 78, 128, 178 and
     * 228.
     */
    private void layoutStars() {
        float pos = 0.0F;

        for(int i = 0; i < SmileBar.numStars; ++i) {
            float y = this.getHeight() / 2;
            float x = pos + this.starWidth / 2;
            pos += this.starWidth;
            if (i > 0) {
                x += this.starSpacing;
                pos += this.starSpacing;
            } else {
                x += this.getPaddingLeft();
                pos += this.getPaddingLeft();
            }

            this.starCenters[i].set(x, y);
        }

    }

    public int getRating() {
        return this.rating;
    }

    /**
     * Reports enabledState, the flag onTouchEvent checks, rather than the View flag; setEnabled
     * updates both.
     */
    public boolean isEnabled() {
        return this.enabledState;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for(int i = 0; i < SmileBar.numStars; ++i) {
            PointF p = this.starCenters[i];
            canvas.save();
            canvas.translate(p.x, p.y);
            this.drawStar(canvas, i);
            canvas.restore();
        }

    }

    /**
     * Ignores the measure specs and asks for exactly five stars, four gaps and the padding: width
     * 40, spacing 10 and padding 8 on each side give 200 + 40 + 16 = 256 pixels wide.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(SmileBar.numStars * this.starWidth + (SmileBar.numStars - 1) * this.starSpacing + this.getPaddingLeft() + this.getPaddingRight(), this.starHeight + this.getPaddingTop() + this.getPaddingBottom());
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // cellWidth must be set before toRating runs, and layoutStars must run before onDraw reads
        // starCenters; both depend on the final size.
        this.cellWidth = (float)width / (float) numStars;
        this.layoutStars();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(this.isEnabled()) {
            // Other actions still redraw and consume the event.
            switch(event.getAction()) {
                // Down and move update the rating live, and they call onRatingChanging only when
                // the star count differs from the last one reported.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    this.dragging = true;
                    this.partialRating = this.toRating(event.getX());
                    this.rating = (int)Math.ceil(this.partialRating);
                    if (this.ratingListener != null && this.rating != this.lastNotified) {
                        this.lastNotified = this.rating;
                        this.ratingListener.onRatingChanging(this.rating);
                    }
                    break;
                // Up reports the final rating and leaves dragging true, so the chosen stars stay
                // drawn.
                case MotionEvent.ACTION_UP:
                    this.lastNotified = 0;
                    if (this.ratingListener != null) {
                        this.ratingListener.onRatingChanged((int)Math.ceil(this.partialRating));
                    }

                    this.rating = (int)Math.ceil(this.partialRating);
                    break;
                // Cancel clears dragging, so onDraw shows only empty stars, while rating keeps the
                // value from the last move.
                case MotionEvent.ACTION_CANCEL:
                    this.lastNotified = 0;
                    if (this.ratingListener != null) {
                        this.ratingListener.onTouchCancelled();
                    }

                    this.dragging = false;
                    break;
            }

            this.invalidate();
            return true;
        } else {
            return false;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabledState = enabled;
        super.setEnabled(enabled);
    }

    public void setOnRatingSliderChangeListener(RatingSliderListener listener) {
        this.ratingListener = listener;
    }

    /**
     * Subtracting 0.1 makes ceil(partialRating) equal i and keeps positions below i within the i
     * <= partialRating test: setRating(3) gives 2.9, which fills positions 0 to 2 with
     * starDrawables[2]; setRating(0) gives -0.1, which fills none. Each call notifies
     * onRatingChanged, even when the value is unchanged.
     */
    public void setRating(int i) {
        if (i >= 0 && i <= numStars) {
            this.rating = i;
            this.partialRating = (float)(i - 0.1);
            this.dragging = true;
            this.invalidate();
            if (this.ratingListener != null) {
                this.ratingListener.onRatingChanged(i);
            }

        } else {
            throw new IndexOutOfBoundsException("Rating must be between 0 and " + numStars);
        }
    }
}
