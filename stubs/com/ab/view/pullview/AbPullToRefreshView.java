// Stand-in for the outside com.ab Android library's AbPullToRefreshView, written from this app's callers.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a list. Pulling down while the list is at its top calls the header
 * listener once and shows "正在刷新..." until onHeaderRefreshFinish().
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	/** How far (dp) a pull must go to refresh. */
	private static final int PULL_DISTANCE_DP = 50;

	private TextView headerView;
	private OnHeaderRefreshListener headerRefreshListener;
	private boolean loadMoreEnable = true;
	private boolean refreshing;

	private int touchSlop;
	private float downY;
	private boolean dragging;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new TextView(context);
		headerView.setText("正在刷新...");
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = dp(10);
		headerView.setPadding(0, pad, 0, pad);
		headerView.setVisibility(GONE);
		// Added first, so it sits above the list the layout puts in.
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	// Kept for the callers; this view has no footer loading, the app switches it off.
	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	/** Ends a refresh: hides the header, and a new pull can refresh again. */
	public void onHeaderRefreshFinish() {
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward pull at the list's top is taken; taps and scrolls stay with the list.
			if (!refreshing && ev.getY() - downY > touchSlop && isListAtTop()) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing under the finger took the touch: follow it here.
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !refreshing && ev.getY() - downY > touchSlop && isListAtTop()) {
				dragging = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && !refreshing && ev.getY() - downY >= dp(PULL_DISTANCE_DP)) {
				startHeaderRefresh();
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	private void startHeaderRefresh() {
		refreshing = true;
		headerView.setVisibility(VISIBLE);
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	/** True when the wrapped list shows its first row at the top, or has no rows. */
	private boolean isListAtTop() {
		AdapterView<?> list = findAdapterView(this);
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	private static AdapterView<?> findAdapterView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AdapterView) {
				return (AdapterView<?>) child;
			}
			if (child instanceof ViewGroup) {
				AdapterView<?> found = findAdapterView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
