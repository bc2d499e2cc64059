/*
 * Fills the pull-to-refresh base with a ListView and forwards the common list calls to it. It
 * remembers only the last footer added through this class, so that removeFooterView can take that
 * one away again.
 */
package com.cyraren.baobao.personcontact.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The inner list carries one footer of its own (a bottom
 * frame), so getRefreshableView().getFooterViewsCount() is 1 until a caller adds another.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/** The footer last added through addFooterView, null when none is there. */
	private View mLastFooter;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		// Added while the list is created, so it comes before any caller's header, footer or
		// adapter. It has null data and is not selectable.
		listView.addFooterView(new FrameLayout(context), null, false);
		return listView;
	}

	public void addHeaderView(View view) {
		getRefreshableView().addHeaderView(view);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void addFooterView(View view) {
		getRefreshableView().addFooterView(view);
		// Only the latest footer is remembered. After two addFooterView calls, removeFooterView
		// removes the second and the first stays.
		mLastFooter = view;
	}

	/**
	 * Removes the footer last added by addFooterView; does nothing when there is none.
	 */
	public void removeFooterView() {
		if (mLastFooter != null) {
			getRefreshableView().removeFooterView(mLastFooter);
			mLastFooter = null;
		}
	}

	/** All header rows of the inner list. */
	public int getHeadViewCount() {
		// Counts every header of the inner list, including ones added on it directly rather than
		// through addHeaderView.
		return getRefreshableView().getHeaderViewsCount();
	}

	public void setSelectionFromTop(int position, int y) {
		getRefreshableView().setSelectionFromTop(position, y);
	}
}
