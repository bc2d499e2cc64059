/*
 * Puts a ScrollView inside the base and routes every view added to this layout into that
 * ScrollView, so XML content scrolls under the header.
 */
package com.cyraren.baobao.personcontact.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView. Children declared in XML go into the inner ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	/**
	 * Every addView path ends here; the base adds its header and the ScrollView through
	 * LinearLayout's own addView, so what arrives here are the XML children.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The index is dropped, so children arrive in add order. ScrollView holds only one direct
		// child, so the XML should declare a single child.
		getRefreshableView().addView(child, params);
	}
}
