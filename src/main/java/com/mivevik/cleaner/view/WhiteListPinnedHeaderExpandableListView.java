/*
 * An expandable list that draws a floating copy of the current group's header over its top edge,
 * then slides it up and fades it as the next group arrives. The adapter must also implement
 * GroupHeaderAdapter. It reports a header state for the first visible row, fills the header view,
 * and stores a per-group flag (0 collapsed, 1 expanded) that this view reads and flips. Both
 * onLayout and onScroll recompute the header through updateHeader. onMeasure sizes it, and
 * dispatchDraw paints it over the rows.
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

public class WhiteListPinnedHeaderExpandableListView extends ExpandableListView
		implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

	public interface GroupHeaderAdapter {
		/**
		 * @param header
		 * @param groupPosition
		 * @param childPosition
		 * @param alpha
		 */
		public void configureHeader(View header, int groupPosition,
                                    int childPosition, int alpha);

		/**
		 * Results outside the three PINNED_HEADER values match no case in updateHeader and leave
		 * headerVisible as it was.
		 */
		public int getHeaderState(int groupPosition, int childPosition);

		public int getGroupState(int groupPosition);

		public void setGroupState(int groupPosition, int state);
	}

	// 用来对group进行标记
	private GroupHeaderAdapter groupAdapter;

	// page-head的状态标识
	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	/**
	 * -1 matches no state, so the first onLayout that has both an adapter and a header view always
	 * lays the header out at the top.
	 */
	private int lastHeaderState = -1;

	// page-head的View对象，高度，宽度
	private View headerView;
	/**
	 * Set only by updateHeader. It controls both whether dispatchDraw paints the header and
	 * whether onTouchEvent intercepts taps.
	 */
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	/**
	 * Recorded on ACTION_DOWN so that ACTION_UP can measure how far the finger moved.
	 */
	private float downX;
	private float downY;

	public WhiteListPinnedHeaderExpandableListView(Context context) {
		super(context);
		init();
	}

	public WhiteListPinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WhiteListPinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	private void toggleFirstGroup() {
		int firstVisiblePosition = getFirstVisiblePosition();
		long group = getExpandableListPosition(firstVisiblePosition);
		int groupPos = ExpandableListView.getPackedPositionGroup(group);

		// Uses the same adapter flag as onGroupClick so the two paths agree. setSelectedGroup then
		// moves the list so the toggled group sits at the top.
		if (groupAdapter.getGroupState(groupPos) == 1) {
			collapseGroup(groupPos);
			groupAdapter.setGroupState(groupPos, 0);
		} else {
			expandGroup(groupPos);
			groupAdapter.setGroupState(groupPos, 1);
		}

		setSelectedGroup(groupPos);
	}

	/**
	 * 更新这个Header
	 *
	 * @param groupPosition
	 * @param packedPositionChild
	 */
	public void updateHeader(int groupPosition, int packedPositionChild) {
		// The cast to ExpandableListAdapter relies on setAdapter having stored the same object as
		// both adapter types. With zero groups nothing is updated.
		if (headerView != null && groupAdapter != null
				&& ((ExpandableListAdapter) groupAdapter).getGroupCount() != 0) {
			int state = groupAdapter.getHeaderState(groupPosition,
					packedPositionChild);

			switch (state) {
			case PINNED_HEADER_GONE:
				headerVisible = false;
				break;

			case PINNED_HEADER_VISIBLE:
				groupAdapter.configureHeader(headerView, groupPosition,
						packedPositionChild, 255);

				// The header is laid out again only when it is off position, which also snaps it
				// back to 0 after it has been pushed up.
				if (headerView.getTop() != 0) {
					int headerLeft = 0;
					int headerTop = 0;
					int headerRight = headerWidth;
					int headerBottom = headerHeight;
					headerView
							.layout(headerLeft, headerTop, headerRight, headerBottom);
				}
				headerVisible = true;
				break;

			case PINNED_HEADER_PUSHED_UP:
				View firstView = getChildAt(0);
				int bottom = firstView.getBottom();
				// This local headerHeight shadows the measured field. The layout below uses
				// this.headerHeight instead.
				int headerHeight = headerView.getHeight();
				int y;
				int alpha;

				// Example: a header 60 high with the first row's bottom at 30 gives y = -30 and
				// alpha = 255 * 30 / 60 = 127, so the header is half scrolled off and half faded.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
					alpha = 255 * (headerHeight + y) / headerHeight;

				} else {
					y = 0;
					alpha = 255;
				}
				groupAdapter.configureHeader(headerView, groupPosition,
						packedPositionChild, alpha);

				if (headerView.getTop() != y) {
					int headerLeft = 0;
					int headerTop = y;
					int headerRight = headerWidth;
					int headerBottom = y + this.headerHeight;
					headerView.layout(headerLeft, headerTop, headerRight,
							headerBottom);
				}
				headerVisible = true;
				break;
			}
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is never added as a child. It is painted here after the rows, using the
			// measure and layout this view performed itself.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
		if (groupAdapter.getGroupState(groupPosition) == 0) {
			groupAdapter.setGroupState(groupPosition, 1);
			parent.expandGroup(groupPosition);
		} else if (groupAdapter.getGroupState(groupPosition) == 1) {
			groupAdapter.setGroupState(groupPosition, 0);
			parent.collapseGroup(groupPosition);
		}

		// Returning true stops ExpandableListView's own toggling, so expansion follows only the
		// adapter flag. A flag other than 0 or 1 leaves the group unchanged.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

		int firstVisiblePosition = getFirstVisiblePosition();
		long group = getExpandableListPosition(firstVisiblePosition);
		// 获取实际列表位置
		int groupPosition = ExpandableListView.getPackedPositionGroup(group);
		int packedPositionChild = ExpandableListView.getPackedPositionChild(group);

		// 设置需要展现的Header状态
		int state = groupAdapter == null ? lastHeaderState : this.groupAdapter
				.getHeaderState(groupPosition, packedPositionChild);

		if (headerView != null && groupAdapter != null && state != lastHeaderState) {
			lastHeaderState = state;
			int l = 0;
			int t = 0;
			int r = headerWidth;
			int b = headerHeight;
			headerView.layout(l, t, r, b);
		}

		updateHeader(groupPosition, packedPositionChild);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (headerView != null) {
			// The header is measured with the list's own specs, so its width follows the list's
			// width constraint.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Converts the flat position of the first visible row into a packed group and child
		// position before updating the header.
		long lastGroup = getExpandableListPosition(firstVisibleItem);
		int groupPos = ExpandableListView.getPackedPositionGroup(lastGroup);
		int childPos = ExpandableListView.getPackedPositionChild(lastGroup);

		updateHeader(groupPos, childPos);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * A tap inside the pinned header toggles the first visible group;
	 * other touches go to the list.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (headerVisible) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// Consuming a DOWN inside the header area keeps the list from starting a press on
				// the row underneath it.
				if ((downX <= headerWidth) && (downY <= headerHeight)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				float offsetX = Math.abs(x - downX);
				float offsetY = Math.abs(y - downY);

				// A tap counts only if it ends inside the header and moved no more than the
				// header's size. It then toggles the first visible group rather than passing the
				// touch to the list.
				if (x <= headerWidth && y <= headerHeight
						&& offsetX <= headerWidth && offsetY <= headerHeight) {
					if (headerView == null) {
						return true;
					}
					toggleFirstGroup();
					return true;
				}
				break;
			}
		}

		result = super.onTouchEvent(event);
		return result;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException unless the adapter also implements GroupHeaderAdapter.
		groupAdapter = (GroupHeaderAdapter) adapter;
	}

	public void setHeaderView(View view) {
		headerView = view;
		this.headerView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (headerView != null){
			setFadingEdgeLength(0);
		}
		// Requests a new pass so onMeasure sizes the new header and onLayout positions it.
		requestLayout();
	}
}
