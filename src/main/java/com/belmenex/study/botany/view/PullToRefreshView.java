/*
 * Turns vertical drags on a wrapped grid into load gestures by scrolling this whole layout, never
 * the grid. onFinishInflate adds the two bars. onInterceptTouchEvent claims a gesture once it
 * passes the touch slop at the grid's matching edge, and onTouchEvent then follows the finger and,
 * on release, opens a bar or snaps back. mDownY and mPullState last one gesture, while mRefreshing
 * blocks new pulls until a complete call. Both listeners must be set before a pull reaches full
 * bar height, since they are called without a null check.
 */
package com.belmenex.study.botany.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical LinearLayout around a grid. Dragging down while the grid is at its top pulls a
 * header with a spinner into view; dragging up while the grid's last cell is fully in view pulls
 * a footer. Released once the whole header or footer shows, it stays open and its listener is
 * called until the matching complete call closes it; released sooner, it goes back.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AdapterView<?> mAdapterView;
	private int mBarHeight;
	private int mTouchSlop;
	private float mDownY;
	private int mPullState = PULL_NONE;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50 dp in pixels, used both as the height of each bar and as the release threshold; at
		// density 2 it is 100.
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs before the header is inserted at index 0, so it reads the first inflated
		// child, which must be an AdapterView or the cast throws.
		mAdapterView = (AdapterView<?>) getChildAt(0);
		// The header sits just above the top edge and the footer just below the bottom edge;
		// scrolling this view pulls one of them into sight.
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		headerParams.topMargin = -mBarHeight;
		addView(new ProgressBar(getContext()), 0, headerParams);
		addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
			// Every new gesture starts with no pull, so a pull claimed earlier never carries over.
			mPullState = PULL_NONE;
		} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			float deltaY = e.getY() - mDownY;
			if (deltaY > mTouchSlop && isGridAtTop()) {
				mPullState = PULL_DOWN;
			} else if (deltaY < -mTouchSlop && isGridAtBottom()) {
				mPullState = PULL_UP;
			}
		}
		// Returning true takes the rest of the gesture from the grid, and later events come to
		// onTouchEvent.
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// This is measured from the down point saved during interception, so a drag from 20 to 200
		// gives 180.
		int distance = (int) (e.getY() - mDownY);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_DOWN) {
				// A negative scroll moves the content down to show the header. The clamp stops a
				// finger that moves back above its start from showing the footer, and the travel
				// is not capped at the bar height.
				scrollTo(0, -Math.max(0, distance));
			} else if (mPullState == PULL_UP) {
				scrollTo(0, -Math.min(0, distance));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 100 px bar, a release at scroll -180 opens the header and settles at -100,
			// while a release at -60 falls through.
			if (mPullState != PULL_NONE && Math.abs(getScrollY()) >= mBarHeight) {
				mRefreshing = true;
				if (mPullState == PULL_DOWN) {
					scrollTo(0, -mBarHeight);
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					scrollTo(0, mBarHeight);
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else if (!mRefreshing) {
				// A short release snaps back. While a load is open this step is skipped, so only a
				// complete call closes the bar.
				scrollTo(0, 0);
			}
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}

	private boolean isGridAtTop() {
		View first = mAdapterView.getChildAt(0);
		// An empty grid counts as at its top; otherwise the first item must show, with its top at
		// or below the top padding.
		return first == null
				|| (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop());
	}

	private boolean isGridAtBottom() {
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// This mirrors isGridAtTop: the last item must be visible, and its bottom must not pass
		// the bottom padding.
		return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		// Both bars close the same way, by scrolling back to 0 and clearing mRefreshing.
		onHeaderRefreshComplete();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
