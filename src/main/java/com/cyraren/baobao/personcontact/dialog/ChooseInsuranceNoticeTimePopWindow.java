/*
 * A single NumberPicker of reminder lead times, whose rows are built once in the constructor into
 * mTexts. The picker index maps to a day count according to the withNone mode. OK reports the day
 * count and the row's text to the listener, then closes. The host window is dimmed while the popup
 * exists.
 */
package com.cyraren.baobao.personcontact.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.cyraren.baobao.R;

/**
 * Picks how many days ahead to remind, 1 to MAX_DAYS. With withNone, index 0 is "未设置提醒" and
 * the value equals the index; otherwise index 0 is 1 day and the value is index + 1.
 */
public class ChooseInsuranceNoticeTimePopWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private static final int MAX_DAYS = 30;

	private Activity mContext;
	private boolean mWithNone;
	private String[] mTexts;
	private NumberPicker mPicker;
	private OnOkClickedListener mOnOkClickedListener;

	public ChooseInsuranceNoticeTimePopWindow(Activity context, boolean withNone) {
		super(context);
		this.mContext = context;
		this.mWithNone = withNone;
		// The picker has 31 rows with the no-reminder row and 30 without it.
		mTexts = new String[withNone ? MAX_DAYS + 1 : MAX_DAYS];
		for (int i = 0; i < mTexts.length; i++) {
			// With withNone, i 0 gives days 0 and the text 未设置提醒, and i 7 gives 7. Without it, i 0
			// gives 1 day and i 29 gives 30.
			int days = withNone ? i : i + 1;
			mTexts[i] = days == 0 ? "未设置提醒" : "提前" + days + "天开始提醒";
		}

		View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_notice_time, null);
		mPicker = (NumberPicker) popView.findViewById(R.id.picker_days);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(mTexts.length - 1);
		mPicker.setDisplayedValues(mTexts);
		popView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = mPicker.getValue();
				if (mOnOkClickedListener != null) {
					// Example without withNone: index 4 reports value 5 with the text 提前5天开始提醒.
					mOnOkClickedListener.onOkClicked(mWithNone ? index : index + 1, mTexts[index]);
				}
				dismiss();
			}
		});

		setContentView(popView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// The activity window is dimmed from construction until onDismiss restores it.
		backgroundAlpha(0.7f);
		setOutsideTouchable(true);
		setOnDismissListener(this);
	}

	/**
	 * Preselects the row at index (see the class comment for what an index means).
	 */
	public void didSelectChooseIndex(int index) {
		// Callers holding a day count must convert it first; without withNone, 5 days is index 4.
		mPicker.setValue(index);
	}

	public void setOnOkClickedListener(OnOkClickedListener listener) {
		this.mOnOkClickedListener = listener;
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mContext.getWindow().setAttributes(lp);
	}

	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
	}

	public interface OnOkClickedListener {
		/**
		 * @param value the number of days, 0 for no reminder
		 * @param text the chosen row's text
		 */
		void onOkClicked(int value, String text);
	}
}
