/*
 * Bottom menu whose three rows each open a screen. Index 0 opens the manual add screen in add mode
 * with the user id and token, index 1 opens contact import, and any other index opens batch
 * grouping. The base class shows the rows from choices() and calls back with the tapped index.
 */
package com.cyraren.baobao.personcontact.dialog;

import android.app.Activity;
import android.content.Intent;

import com.cyraren.baobao.personcontact.activity.BatchChooseCustomerForGroupActivity;
import com.cyraren.baobao.personcontact.activity.ImportContactsActivity;
import com.cyraren.baobao.personcontact.activity.add.ManualAddActivity;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The "+" menu of the customer list: add a customer by hand, import phone contacts, or put
 * customers into groups.
 */
public class AddChoicePopwindow extends BottomSelectPopwindow {

	/**
	 * These are public and read only when a row is tapped, so values set after construction are
	 * the ones the manual add screen receives.
	 */
	public String uid;
	public String access_token;

	public AddChoicePopwindow(final Activity activity, String uid, String access_token) {
		// choices() must be static because it runs as the super constructor's argument, before
		// this object can be used.
		super(activity, choices());
		this.uid = uid;
		this.access_token = access_token;
		showCancelBtn(true);
		setOnItemChoosedListener(new OnItemChoosedListener() {
			@Override
			public void onItemChoosed(int index) {
				Intent intent;
				// These indices must match the ids given in choices(). Only manual add needs the
				// user id and token.
				if (index == 0) {
					intent = new Intent(activity, ManualAddActivity.class);
					intent.putExtra(ManualAddActivity.ARG_MODE, ManualAddActivity.MODE_ADD);
					intent.putExtra(ManualAddActivity.ARG_USER_ID, AddChoicePopwindow.this.uid);
					intent.putExtra(ManualAddActivity.ARG_ACCESS_TOKEN, AddChoicePopwindow.this.access_token);
				} else if (index == 1) {
					intent = new Intent(activity, ImportContactsActivity.class);
				} else {
					intent = new Intent(activity, BatchChooseCustomerForGroupActivity.class);
				}
				activity.startActivity(intent);
			}
		});
	}

	private static List<ChoiceItem> choices() {
		List<ChoiceItem> items = new ArrayList<ChoiceItem>();
		items.add(new ChoiceItem(0, "手动添加"));
		items.add(new ChoiceItem(1, "导入通讯录"));
		items.add(new ChoiceItem(2, "批量分组"));
		return items;
	}
}
