/*
 * Adapter view that lays out every item in one row and scrolls it sideways by a pixel offset. The
 * first measure after a reset builds a child view for each adapter item, and later layouts only
 * move those children by the offset. Drag gestures change the offset and ask for a new layout;
 * taps are matched to a child by x position; data changes throw away all children so they are
 * built again.
 */
package com.calverix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** 横向排列、可左右滑动的列表 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Pixels the row is moved left, clamped in onLayout between 0 and the width that overflows.
	 */
	private int offset;
	private final GestureDetector detector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is needed for the detector to report the scrolls and taps
				// that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is positive when the finger moves left, which raises the offset and moves the
				// items left.
				offset += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only the x position is tested, because every child spans the same vertical
					// band.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// The child index equals the adapter position, since children are added
						// for every item in order.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregisters from the old adapter so its changes no longer reset this view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The adapter must not be null, since it is registered with straight away.
		adapter.registerDataSetObserver(observer);
		// A new adapter starts from the left end.
		offset = 0;
		reset();
	}

	private void reset() {
		// With no children left, the next onMeasure builds all item views again from the adapter.
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super gets the event first so children still receive it, then the detector sees every
		// event too.
		boolean handled = super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every item view is created once, with no recycling, so memory grows with the adapter
		// count.
		if (adapter != null && getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Items without layout params wrap their width and fill the height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Width is measured unconstrained, so each item takes its natural width in the row.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
			// The tallest child plus vertical padding becomes the wanted height.
			height = Math.max(height, child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
		}
		// Width is taken from the spec as given, so with an unspecified width the view measures 0
		// wide.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int total = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Example: items totalling 500 px including padding in a 300 px view allow offsets 0 to
		// 200; if the items are narrower than the view, the upper bound is negative and the offset
		// becomes 0.
		offset = Math.max(0, Math.min(offset, total - (r - l)));
		int x = getPaddingLeft() - offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			// Children sit edge to edge, each starting where the one before it ends.
			x += child.getMeasuredWidth();
		}
	}
}
