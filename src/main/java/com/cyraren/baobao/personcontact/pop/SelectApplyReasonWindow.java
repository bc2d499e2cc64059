/*
 * Bottom popup listing labels from a map. rowKeys fixes the row order, the items become
 * ChoiceItems rendered by BottomSelectAdapter, and a tap maps the row position back through
 * rowKeys to report its key. The height is measured once at construction, and the host window is
 * dimmed until the popup is dismissed.
 */
package com.cyraren.baobao.personcontact.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.adapter.BottomSelectAdapter;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bottom list of the map's values, in the order of keys (or of the map when keys is null), the
 * checked key in red. A tap reports the row's key and closes the popup.
 */
public class SelectApplyReasonWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private Activity mContext;

	public SelectApplyReasonWindow(Activity context, List<String> keys, Map<String, String> dataMap, String checkedKey,
			boolean showBottomTip, String bottomTip, final IOnItemClick onItemClick) {
		super(context);
		this.mContext = context;
		// The rows and the click lookup both use this one list, so a row's position always finds
		// its key.
		final List<String> rowKeys = keys != null ? keys : new ArrayList<String>(dataMap.keySet());
		List<BottomSelectPopwindow.ChoiceItem> items = new ArrayList<BottomSelectPopwindow.ChoiceItem>();
		for (int i = 0; i < rowKeys.size(); i++) {
			String key = rowKeys.get(i);
			// A key missing from the map gives a null label, and a null checkedKey marks no row
			// red.
			items.add(new BottomSelectPopwindow.ChoiceItem(i, dataMap.get(key),
					key.equals(checkedKey) ? R.color.index_red : R.color.black));
		}

		View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_select_reason, null);
		ListView listView = (ListView) popView.findViewById(R.id.listview);
		listView.setAdapter(new BottomSelectAdapter(context, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClick != null) {
					// The listener runs before dismiss, while the popup is still showing.
					onItemClick.onItemClick(rowKeys.get(position));
				}
				dismiss();
			}
		});
		TextView tip = (TextView) popView.findViewById(R.id.tv_tip);
		tip.setText(bottomTip);
		tip.setVisibility(showBottomTip ? View.VISIBLE : View.GONE);

		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// the measured height in pixels, which the caller caps (BaseActivity.showReasonPopwindow)
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The width is exactly the screen width and the height at most the screen height, so the
		// measured height fits the content but never exceeds the display.
		popView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
		// Fixed here at construction; the item list is not changed afterwards.
		setHeight(popView.getMeasuredHeight());
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// The activity window is dimmed from construction until onDismiss restores it.
		backgroundAlpha(0.7f);
		setOutsideTouchable(true);
		setOnDismissListener(this);
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// Applies to the whole host window, so every screen element behind the popup is dimmed.
		mContext.getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
	}

	public interface IOnItemClick {
		void onItemClick(String key);
	}
}
