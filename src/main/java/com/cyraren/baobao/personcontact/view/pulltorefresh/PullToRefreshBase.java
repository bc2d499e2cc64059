/*
 * Stacks a header text above a scrolling view made by the subclass, in a vertical LinearLayout,
 * and turns a downward drag at that view's top into a refresh request. onInterceptTouchEvent
 * watches ACTION_DOWN and ACTION_MOVE and claims the gesture by setting mPulling once the finger
 * has gone past the touch slop while the inner view cannot scroll up. onTouchEvent then updates
 * the header and, on ACTION_UP past the threshold, sets mRefreshing and calls the listener. While
 * mRefreshing is set no new pull is intercepted, until onRefreshComplete clears it. A pull only
 * starts after setMode(PULL_FROM_START), and a listener has to be set before one can complete.
 */
package com.cyraren.baobao.personcontact.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyraren.baobao.R;

/**
 * A refreshable view under a small header. Dragging down while the refreshable view is at its top
 * shows the header; releasing past the threshold starts a refresh (onPullDownToRefresh) that lasts
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** No pull gesture (the default until setMode). */
		DISABLED,
		/** Pull down from the top to refresh. */
		PULL_FROM_START
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	/**
	 * 60dp in pixels, so a density of 2 gives 120 px. At release the drag measured from
	 * ACTION_DOWN must exceed it, and the header padding is a quarter of it (30 px at density 2).
	 */
	private final int mThreshold;
	private Mode mMode = Mode.DISABLED;
	private OnRefreshListener2<T> mListener;
	private float mDownY;
	private boolean mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mHeader.setTextColor(getResources().getColor(R.color.font_gray));
		mHeader.setVisibility(GONE);
		// Calls LinearLayout's addView directly so that a subclass overriding addView cannot
		// redirect the header. Index -1 appends it.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Runs inside the base constructor, before the subclass's own fields are initialised, so
		// implementations should rely only on the given context.
		mRefreshableView = createRefreshableView(context);
		// Height 0 with weight 1 lets the refreshable view take all the height the header leaves.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/**
	 * Ends the refresh and hides the header; harmless when none is running.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In DISABLED mode or during a refresh, touches go to the children untouched.
		if (mMode != Mode.PULL_FROM_START || mRefreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			// Cleared on every new gesture, so a pull never carries over from an earlier one.
			mPulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
				&& !mRefreshableView.canScrollVertically(-1)) {
			// Set only for a downward move beyond the slop while canScrollVertically(-1) is false,
			// meaning the view is at its top. It stays set until ACTION_UP or ACTION_CANCEL
			// reaches onTouchEvent, or until the next ACTION_DOWN.
			mPulling = true;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a claimed pull the event is left unhandled.
		if (!mPulling) {
			return false;
		}
		// Distance from the ACTION_DOWN point. For example, down at 10 and now at 200 gives 190,
		// which is more than 120 at density 2.
		boolean released = ev.getY() - mDownY > mThreshold;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.setText(released ? "松开刷新" : "下拉刷新");
			mHeader.setVisibility(VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			// ACTION_CANCEL never starts a refresh, even when the drag is past the threshold.
			if (released && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mHeader.setText("正在刷新...");
				// The header stays visible with the refreshing text until onRefreshComplete hides
				// it.
				mListener.onPullDownToRefresh(this);
			} else {
				mHeader.setVisibility(GONE);
			}
			break;
		}
		return true;
	}
}
