/*
 * Extends ListView with a pull-down header that calls onRefresh, and a footer that calls
 * onLoadMore either when tapped or when scrolling stops on the last row. Touch moves at the top of
 * the list grow the header. On release, a header taller than refreshHeight starts a refresh and
 * stays at that height until stopRefresh collapses it. The refreshing and loading flags block
 * repeat callbacks until the owner calls stopRefresh or stopLoadMore.
 */
package com.calverix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新（自带一行头部）、底部加载更多的 ListView */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface IHListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	private final int refreshHeight;
	private IHListViewListener listener;
	private boolean refreshing, loading, pullLoadEnable;
	private int headerHeight;
	private float lastY = -1;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is the 60 dp threshold in pixels. At density 2 it is 120 px, so the header must be
		// pulled past 120 px before a refresh starts.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = row("下拉刷新");
		footer = row("查看更多");
		addHeaderView((LinearLayout) header.getParent(), null, false);
		addFooterView((LinearLayout) footer.getParent(), null, false);
		footer.setOnClickListener(v -> startLoadMore());
		setOnScrollListener(this);
	}

	private TextView row(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		LinearLayout box = new LinearLayout(getContext());
		// Each row starts at height 0 inside its own LinearLayout, so header and footer stay
		// hidden until setRowHeight gives them a height. The parent box, not the text, is what
		// gets added to the list.
		box.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return tv;
	}

	private void setRowHeight(TextView row, int height) {
		row.getLayoutParams().height = height;
		row.requestLayout();
	}

	public void setHListViewListener(IHListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		stopLoadMore(); // as XListView: (re-)enabling ends a load in progress
		setRowHeight(footer, enable ? refreshHeight : 0);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, height);
		setRowHeight(header, headerHeight);
		header.setText(refreshing ? "正在刷新..." : headerHeight > refreshHeight ? "松开刷新" : "下拉刷新");
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// dy is 0 on the first move after lastY was reset, so a gesture never jumps from a
			// stale position.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				// The header grows by half the finger travel: a 300 px drag adds 150 px. Moving
				// back up shrinks it, and setHeaderHeight stops it at 0.
				setHeaderHeight(headerHeight + (int) (dy / 2));
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerHeight > refreshHeight && listener != null) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		default:
			lastY = ev.getRawY();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires when scrolling stops with
		// the footer row visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
