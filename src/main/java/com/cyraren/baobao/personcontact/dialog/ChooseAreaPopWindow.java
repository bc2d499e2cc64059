/*
 * Three linked NumberPickers for province, city and district, read from the bundled data.json at
 * construction. fill loads one level's codes and names into mCodes and mNames and then recurses
 * downward, so the levels below always match the selection above. User scrolls reach fill through
 * the value-change listeners, while preselection goes through select. On OK the names at the three
 * picker values are reported, with municipality rows rearranged, and the dimmed window is restored
 * when the popup closes.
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

import com.af.utils.APPUtils;
import com.cyraren.baobao.R;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Province / city / district picker on the asset data.json, where "86" maps province codes to
 * names and each code maps its children's codes to names. A municipality (北京市 → 市辖区 →
 * 朝阳区) is reported as ("", "北京市", "朝阳区"), and is preselected from ("北京市", "朝阳区", "").
 */
public class ChooseAreaPopWindow extends PopupWindow implements PopupWindow.OnDismissListener {

	private Activity mContext;
	private JSONObject mData;
	private NumberPicker[] mPickers = new NumberPicker[3];
	/** Codes and names shown by each picker; a level with no children shows one empty row. */
	private String[][] mCodes = new String[3][];
	private String[][] mNames = new String[3][];
	private OnOkClickedListener mOnOkClickedListener;

	public ChooseAreaPopWindow(Activity context) {
		super(context);
		this.mContext = context;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			APPUtils.copyStream(context.getAssets().open("data.json"), out);
			mData = new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			mData = new JSONObject();
		}

		View popView = LayoutInflater.from(context).inflate(R.layout.popwindow_choose_area, null);
		mPickers[0] = (NumberPicker) popView.findViewById(R.id.picker_province);
		mPickers[1] = (NumberPicker) popView.findViewById(R.id.picker_city);
		mPickers[2] = (NumberPicker) popView.findViewById(R.id.picker_area);
		// Only the first two pickers get listeners, because the district level has nothing below
		// it to refill.
		for (int i = 0; i < 2; i++) {
			final int level = i;
			mPickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// newVal indexes this level's arrays directly, since fill sets the picker
					// range to 0..length-1.
					fill(level + 1, mCodes[level][newVal]);
				}
			});
		}
		// Fills all three levels, starting from the province list under "86", with the first row
		// of each level selected.
		fill(0, "86");

		popView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String province = mNames[0][mPickers[0].getValue()];
				String city = mNames[1][mPickers[1].getValue()];
				String area = mNames[2][mPickers[2].getValue()];
				// A city row named 市辖区 or 县 is a placeholder under a municipality. The province
				// name moves into the city slot and the province is left empty.
				if ("市辖区".equals(city) || "县".equals(city)) {
					city = province;
					province = "";
				}
				if (mOnOkClickedListener != null) {
					mOnOkClickedListener.onOkClicked(province, city, area);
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
		// The activity window is dimmed as soon as the popup is built; onDismiss restores full
		// opacity.
		backgroundAlpha(0.7f);
		setOutsideTouchable(true);
		setOnDismissListener(this);
	}

	/**
	 * Shows the children of parentCode in the picker at level, selects the first, and refills the
	 * levels below.
	 */
	private void fill(int level, String parentCode) {
		JSONObject children = mData.optJSONObject(parentCode);
		int count = children == null ? 0 : children.length();
		// Always at least one slot, so a level with no children still gets a valid range of 0..0
		// holding "".
		String[] codes = new String[Math.max(count, 1)];
		String[] names = new String[codes.length];
		codes[0] = "";
		names[0] = "";
		if (children != null) {
			Iterator<String> keys = children.keys();
			// Rows follow the key order of the JSON object's iterator.
			for (int i = 0; keys.hasNext(); i++) {
				codes[i] = keys.next();
				names[i] = children.optString(codes[i]);
			}
		}
		mCodes[level] = codes;
		mNames[level] = names;
		NumberPicker picker = mPickers[level];
		// Clearing the displayed names first keeps the picker from pairing the new range with the
		// previous level's array, which may be shorter.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(0);
		if (level < 2) {
			fill(level + 1, codes[0]);
		}
	}

	/**
	 * Setting a NumberPicker's value in code does not fire its value-change listener, so the
	 * levels below are refilled here by hand.
	 */
	private void select(int level, int index) {
		mPickers[level].setValue(index);
		if (level < 2) {
			fill(level + 1, mCodes[level][index]);
		}
	}

	private int indexOf(int level, String name) {
		// Uses an exact string match and returns -1 when the name is absent, including when it is
		// null.
		for (int i = 0; i < mNames[level].length; i++) {
			if (mNames[level][i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Preselects the rows with these names; unknown names leave the first rows selected.
	 */
	public void updateChooseAreaWithData(String province, String city, String area) {
		int provinceIndex = indexOf(0, province);
		if (provinceIndex < 0) {
			return;
		}
		select(0, provinceIndex);
		int cityIndex = indexOf(1, city);
		if (cityIndex >= 0) {
			select(1, cityIndex);
			int areaIndex = indexOf(2, area);
			if (areaIndex >= 0) {
				select(2, areaIndex);
			}
			return;
		}
		// A municipality: the second name is a district of one of its cities.
		for (int i = 0; i < mCodes[1].length; i++) {
			// Each city is selected in turn, which refills the districts. The first city whose
			// districts contain the second name wins.
			select(1, i);
			int areaIndex = indexOf(2, city);
			if (areaIndex >= 0) {
				select(2, areaIndex);
				return;
			}
		}
		// No city holds that district, so the first city and its districts are restored. The
		// province stays selected.
		select(1, 0);
	}

	public void setOnOkClickedListener(OnOkClickedListener listener) {
		this.mOnOkClickedListener = listener;
	}

	/**
	 * Changes the alpha of the whole host activity window, not of the popup.
	 */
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
		void onOkClicked(String provinceName, String cityName, String areaName);
	}
}
