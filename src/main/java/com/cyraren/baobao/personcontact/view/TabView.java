/*
 * Holds one tab's icon and label views and switches them between a normal ("in") look and a
 * selected ("on") look. setView, setIcon, setTextColor and setTabItem must all run before clickOn,
 * clickIn or showData, because those methods read the views, the ids and btn directly. Each icon
 * is loaded by BitmapHelp.display from a file name built from the tab's iconPath, with the
 * matching resource id passed alongside.
 */
package com.cyraren.baobao.personcontact.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.BitmapHelp;
import com.cyraren.baobao.personcontact.model.BaoTongConf;

public class TabView {

	private BaoTongConf.TabButton btn;

	private ImageView iconImageView;
	private TextView nameTextView;
	private int iconOn;
	private int iconIn;
	private int textColorIn;
	private int textColorOn;

	public void setIcon(int resId_in, int resId_on) {
		this.iconIn = resId_in;
		this.iconOn = resId_on;
	}

	public void setTextColor(int color_in, int color_on) {
		this.textColorIn = color_in;
		this.textColorOn = color_on;
	}

	public void setView(ImageView iconImageView, TextView nameTextView) {
		this.iconImageView = iconImageView;
		this.nameTextView = nameTextView;
	}

	public void clickOn(Context context) {
		BitmapHelp.display(context, iconImageView, getImageOn(),
				iconOn);
		nameTextView.setTextColor(textColorOn);
	}

	public void clickIn(Context context) {
		BitmapHelp.display(context, iconImageView, getImageIn(),
				iconIn);
		nameTextView.setTextColor(textColorIn);
	}

	public void setTabItem(BaoTongConf.TabButton btn) {
		this.btn = btn;
	}

	public String getImageIn() {
		return btn.iconPath+"@2x.png";
	}

	public String getImageOn() {
		String img = btn.iconPath;
		if (!TextUtils.isEmpty(img)) {
			img = btn.iconPath+"_s@2x.png";
		} else {
			img = "";
		}
		return img;
	}

	/**
	 * Shows the normal icon and the tab name, and leaves the text colour as it is.
	 */
	public void showData(Context context, boolean isOn) {
		BitmapHelp.display(context, iconImageView, getImageIn(),
				iconIn);
		nameTextView.setText(btn.name);
	}

}
