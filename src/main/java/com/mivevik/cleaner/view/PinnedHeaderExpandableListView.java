/*
 * An ExpandableListView that draws a pinned group header over its rows. The header view is not a
 * child of the list. The adapter must also implement PinnedHeaderAdapter, because setAdapter casts
 * it. On each layout, updatePinnedHeader asks the adapter for the header state of the top group,
 * then binds, measures and positions the header. It slides the header up, fading it, when the next
 * group reaches the top. dispatchDraw then draws the header over the rows. Touch handling claims
 * single-finger downs inside the header, and onTouchEvent turns the matching up event into
 * onHeaderClick or onHeaderRelease.
 */
package com.mivevik.cleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.mivevik.cleaner.SecurityApplication;
import com.evralio.wakeup.battery.support.DeviceUtils;

public class PinnedHeaderExpandableListView extends ExpandableListView
{
    private View pinnedHeader;
    /**
     * Measured header size, set in onMeasure and used for layout and touch hit-testing.
     */
    private int headerWidth;
    private int headerHeight;
    /**
     * Set only by updatePinnedHeader; drawing and touch handling both check it.
     */
    private boolean headerVisible;
    private PinnedHeaderAdapter adapter;
    /**
     * Header width minus DeviceUtils.dpToPx of 40. An up event to the right of this gives a
     * release instead of a click.
     */
    private int maxTouchX;
    private int maxTouchY;

    private float downX;
    private float downY;

    private boolean touchMoveEnabled = true;

    public PinnedHeaderExpandableListView(Context context)
    {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
                                          int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Adapter interface that drives the pinned group header.
     */
    public interface PinnedHeaderAdapter
    {
        public static final int PINNED_HEADER_GONE = 0;
        public static final int PINNED_HEADER_VISIBLE = 1;
        public static final int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * Called to bind the header view to the given group.
         */
        void configureHeader(View header, int groupPosition);

        public void onHeaderClick();

        public void onHeaderRelease();

        /**
         * This indicates what should be done with the header.
         * <p>
         * @param groupPosition group following the one at the top of the list.
         * <p>
         * @param childPosition first visible flat list position.
         * <p>
         * @return one of PINNED_HEADER_GONE, PINNED_HEADER_VISIBLE or 
         * PINNED_HEADER_PUSHED_UP
         */
        int getHeaderState(int groupPosition, int childPosition);

        int getGroupCount();
    }

    @Override
    public void setAdapter (ExpandableListAdapter adapter)
    {
        super.setAdapter(adapter);
        // The cast throws ClassCastException unless the adapter implements PinnedHeaderAdapter.
        this.adapter = (PinnedHeaderAdapter)adapter;
    }

    @Override
    public void setAdapter (ListAdapter adapter)
    {
        super.setAdapter(adapter);
        this.adapter = (PinnedHeaderAdapter)adapter;
    }

    public void setPinnedHeaderView(View view)
    {
        pinnedHeader = view;

	if(pinnedHeader!=null)
	{
            // don't draw the fading edge
            setFadingEdgeLength(0);
	}

        // Makes onMeasure and onLayout measure and place the new header.
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) 
    {
        try
        {
            super.dispatchDraw(canvas);

            if(headerVisible)
            {
                // drawChild paints the header with its current layout bounds, so a negative top
                // from the pushed-up case shows it partly above the list.
                drawChild(canvas, pinnedHeader, getDrawingTime());
            }
        }
        catch(Exception e){e.printStackTrace();}
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // handled starts true, so a move event held back while touchMoveEnabled is false is still
        // reported as consumed.
        boolean handled = true;
        try
        {
            // move events are passed on only while moving is enabled
            if(ev.getAction() != MotionEvent.ACTION_MOVE || touchMoveEnabled)
            {
                handled = super.dispatchTouchEvent(ev);
            }
        }
        catch(ArrayIndexOutOfBoundsException e){}
        return handled;
    }

    public View getPinnedHeaderView()
        {
            return this.pinnedHeader;
        }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

      boolean intercepted = false; 
        switch(ev.getAction()){
    	case MotionEvent.ACTION_DOWN:{
    		if(ev.getPointerCount()==1)
    		{
    			downX = ev.getX();
    			downY = ev.getY();
    			// A single-finger down inside the bounds of the shown header is taken from the
    			// children, so the header gets the gesture instead of the row under it.
    			if(headerVisible&&downX<=headerWidth&&downY<=headerHeight){
    				intercepted = true;
    			}else{
    				intercepted = super.onInterceptTouchEvent(ev);
    			}
    		}else{
    			// A multi-finger down is left to normal handling even when it lands on the header.
    			intercepted = super.onInterceptTouchEvent(ev);
    		}
    		break;
    	}
    	default:
    		intercepted = super.onInterceptTouchEvent(ev);
    		break;
  	}
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
      // Only a visible header changes touch handling. A down inside its bounds returns true so
      // that the up reaches this method.
      if(headerVisible){
  		switch(ev.getAction()){
    	case MotionEvent.ACTION_DOWN:{
    		if(ev.getPointerCount()==1)
    		{
    			the_down:{
    				downX = ev.getX();
    				downY = ev.getY();
    				if(downX<=headerWidth&&downY<=headerHeight){
    					return true;
    				}
    			}
    		}
    		break;
    	}
    	case MotionEvent.ACTION_UP:{
    		if(ev.getPointerCount()==1){
    			the_up:{
    			float upX = ev.getX();
    			float upY = ev.getY();
    			
    			float movedX = Math.abs(upX-downX);
    			float movedY = Math.abs(upY-downY);
    			// Example with headerWidth 1080 and maxTouchX 960: an up at x 500, y 50 after a
    			// small move gives onHeaderClick. An up at x 1000 inside the header height gives
    			// onHeaderRelease. An up outside the header falls through to normal list handling.
    			if(upX>maxTouchX||upY>headerHeight||movedX>maxTouchX||movedY>headerHeight){
    				if(upX<=headerWidth&&upY<=headerHeight&&movedX<=headerWidth&&movedY<=headerHeight){
    					if(pinnedHeader!=null){
    						// The adapter is notified only while a header view is set; the touch
    						// is consumed either way.
    						adapter.onHeaderRelease();	
    					}
    					return true;
    				}
    			}else{

    				if(pinnedHeader!=null){
    						adapter.onHeaderClick();
					}
    				return true;
    			}
    			}
    			
    		}
    		break;
    	}	
      }
      }
      return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {   
        // With no adapter, layout is skipped entirely, including the rows.
        if(getExpandableListAdapter() == null)
        {
            return;
        }

        super.onLayout(changed, l, t, r, b);

        if(pinnedHeader != null)
        {
            // The header is refreshed after the rows are laid out, because updatePinnedHeader
            // reads the first row's position and bottom.
            int firstVisiblePosition = getFirstVisiblePosition();
            updatePinnedHeader(firstVisiblePosition);
            // Keeps the offset updatePinnedHeader set while the header is pushed up.
            pinnedHeader.layout(0, pinnedHeader.getTop(), headerWidth, pinnedHeader.getTop() + headerHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(pinnedHeader != null)
        {
            // The header is measured with the list's own specs, and its size is cached for layout,
            // drawing and hit-testing.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);

            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();

            maxTouchX = headerWidth  - DeviceUtils.dpToPx(SecurityApplication.getInstance(), 40.0F);
            maxTouchY = headerHeight - DeviceUtils.dpToPx(SecurityApplication.getInstance(), 40.0F);
        }
    }

    /**
     * Updates the pinned header for the given first visible list position.
     */
    public void updatePinnedHeader(int firstVisiblePosition)
    {

        if((adapter == null)||(pinnedHeader == null))
        {
            return;
        }

        // The flat position is first converted to a packed position, then to its group, so the
        // header follows whichever group owns the top row.
        long flatPos = getExpandableListPosition(firstVisiblePosition);
        int groupPosition = getPackedPositionGroup(flatPos);

        // Stays -1 for the last group, so the pushed-up state is never kept there.
        int nextGroupFlatPos = -1;
        if(groupPosition + 1 < adapter.getGroupCount())
        {
            long np = getPackedPositionForGroup(groupPosition + 1);
            nextGroupFlatPos = getFlatListPosition(np);
        }

        int state = adapter.getHeaderState(groupPosition + 1, firstVisiblePosition);
        // Pushed-up is kept only when the next group's row comes right after the first visible
        // row. For example, with first visible 7, a next group at 8 keeps pushed-up, but at 12 the
        // state becomes visible.
        if((nextGroupFlatPos != firstVisiblePosition + 1) && (state == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP))
        {
            state = PinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
        }

        switch(state)
        {
        case PinnedHeaderAdapter.PINNED_HEADER_GONE:
            // no header
            headerVisible = false;
            break;

        case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
            // top header
            measurePinnedHeader(pinnedHeader, groupPosition, 255);

            // The header is laid out again only when its top has moved, which avoids a redundant
            // layout on every pass.
            if(pinnedHeader.getTop() != 0)
            {
                pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            }
            
            headerVisible = true;
            break;

        case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
            // we have to transform the header position

            View firstView = getChildAt(0);
            if(firstView == null)
            {
                // no child laid out yet, just show the flat header
                if(pinnedHeader.getTop() != 0)
                {
                    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                }

                headerVisible = true;

                break;
            }

            int bottom = firstView.getBottom();
            // This local uses the header's laid-out height and hides the measured field; the
            // bottom edge below uses the field.
            int headerHeight = pinnedHeader.getHeight();            
            int y = 0;
            int alpha = 255;
            
            // slide the header
            if(bottom < headerHeight)
            {
                y = (bottom - headerHeight);
                // Example: height 120 and first-row bottom 80 give y -40 and alpha 255 * 80 / 120
                // = 170. A bottom of 120 or more leaves y at 0 and alpha at 255.
                alpha = 255 * (y + headerHeight) / headerHeight;
            }

            measurePinnedHeader(pinnedHeader, groupPosition, alpha);

            if(pinnedHeader.getTop() != y)
            {
                pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
            }
            headerVisible = true;
            break;
        }
    }

    // binds the header to its group and measures it to the list width
    private void measurePinnedHeader(View header, int groupPosition, int alpha)
    {
        if(adapter == null)
        {
            return;
        }

        adapter.configureHeader(pinnedHeader, groupPosition);

        // The header's layout params must be AbsListView.LayoutParams, or the cast throws. The
        // height spec is built by reading the layout height as a measure spec.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
        int heightMode = MeasureSpec.getMode(layoutParams.height);
        int heightSize = MeasureSpec.getSize(layoutParams.height);

        // The width is exact: the list width minus list padding, for example 1080 with no padding.
        int ws = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight() , MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        header.requestLayout();
        header.measure(ws, hs);
    }
}
