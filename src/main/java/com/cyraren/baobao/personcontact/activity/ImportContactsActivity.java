/*
 * Lists the phone's contacts whose numbers match no local customer, with every row checked at the
 * start, and uploads the checked ones to the server. initData builds the filtered list, fills the
 * selectable adapter and picks the empty or data view. Row clicks and the select-all toggle change
 * the checks, and showImportCount keeps the right action-bar label and its enabled state matched
 * to the checked count. After a successful upload, the screen broadcasts a server refresh of the
 * customer list, sets the "has_import" preference to true and finishes.
 */
package com.cyraren.baobao.personcontact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.utils.ContactUtils;
import com.cyraren.baobao.personcontact.utils.ContactsSync;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入手机通讯录
 */
public class ImportContactsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {

	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.sidebar)
	private SideBar sideBar;
	@ViewInject(R.id.noDataView)
	private View noDataView;
	@ViewInject(R.id.dataView)
	private View dataView;
	@ViewInject(R.id.cancelAll)
	private TextView cancelAll;
	@ViewInject(R.id.ab_right)
	private TextView ab_right;
	private ContactsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_contacts);
		ViewUtils.inject(this);
		setTitle("导入通讯录");
		// Starts gray; showImportCount at the end of initData sets the real label.
		setRightText("导入", getResources().getColor(R.color.gray));
		initView();
		initData();
	}

	/**
	 * 封装数据
	 */
	private void initData() {
		// 除去与本地客户列表号码相同的，添加到导入通讯录的列表
		List<Contacts> filterContactList = new ArrayList<Contacts>();
		List<Contacts> list = ContactUtils.getContacts(mContext);
		List<Contacts> localCustomersList = ContactsDataManager.getInstance().getContacts();
		for (int i = 0; i < list.size(); i++) {
			Contacts systemContact = list.get(i);
			Boolean addFlag = true;
			// Compares each phone contact with every local customer, which costs phone count times
			// customer count comparisons.
			for (int j = 0; j < localCustomersList.size(); j++) {
				Contacts customerContact = localCustomersList.get(j);
				
				// A match is any case-insensitive equality between the contact's mobileNo and the
				// customer's mobileNo or mobileNo1, or between the contact's mobileNo1, when not
				// empty, and either customer field. Example: a contact with an empty mobileNo1 is
				// compared by mobileNo alone.
				Boolean sameFlag = systemContact.mobileNo
						.equalsIgnoreCase(customerContact.mobileNo)
						|| systemContact.mobileNo
								.equalsIgnoreCase(customerContact.mobileNo1)
						|| (!TextUtils.isEmpty(systemContact.mobileNo1) && systemContact.mobileNo1
								.equalsIgnoreCase(customerContact.mobileNo))
						|| (!TextUtils.isEmpty(systemContact.mobileNo1) && systemContact.mobileNo1
								.equalsIgnoreCase(customerContact.mobileNo1));
				if (sameFlag) {
					addFlag = false;
					// One match is enough to drop the contact, so the rest of the customers are
					// skipped.
					break;
				}
			}
			if (addFlag) {
				filterContactList.add(systemContact);
			}
		}

		if (filterContactList != null && filterContactList.size() > 0) {
			noDataView.setVisibility(View.GONE);
			dataView.setVisibility(View.VISIBLE);
			// The enabled state set here is overwritten by showImportCount, which goes by the
			// checked count instead.
			ab_right.setAlpha(1F);
			ab_right.setEnabled(true);
		} else {
			noDataView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
			ab_right.setAlpha(0.7F);
			ab_right.setEnabled(false);
		}
		adapter.refreshData(filterContactList, false);
		// Every remaining contact starts checked.
		adapter.checkAll();
		if (filterContactList != null && filterContactList.size() > 0) {
			sideBar.setIndexList(adapter.getSortKeyList(), adapter.getSortKeyMap());
			sideBar.setColorWhenListViewScrolling(0);
		}
		showImportCount();
	}

	private void initView() {
		dataView.setVisibility(View.VISIBLE);
		cancelAll.setVisibility(View.VISIBLE);
		cancelAll.setOnClickListener(this);
		adapter = new ContactsListAdapter(mContext);
		adapter.setSelect(true);
		listView.setAdapter(adapter);
		sideBar.setOnTouchingLetterChangedListener(this);
		ab_right.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_right:
			// Without this guard, an empty selection would still be sent; instead the user gets a
			// toast and no request is made.
			if (adapter.getCheckCount() == 0) {
				showToast("请选择联系人");
				return;
			}
			List<Contacts> list = adapter.getCheckedList();

			ContactsSync cs = new ContactsSync(mContext);
			cs.syncToServer(list, new MyRequestCallBack(mContext) {
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);

					// 发通知刷新客户列表
					Intent intent = new Intent("refresh.customer.list.server");
					ImportContactsActivity.this.sendBroadcast(intent);

					// 标记导入标志位
					PreferencesHelper.putBoolean("has_import", true);
					// The screen closes only on success, after the broadcast and the flag, so
					// other screens can reload first.
					ImportContactsActivity.this.mContext.finish();
				}
			});

			break;
		case R.id.cancelAll:
			// The label names the action the next tap will perform: after clearing, it reads "全选",
			// and after checking all, "取消全选".
			if (adapter.isCheckedAll()) {
				adapter.cancelAll();
				cancelAll.setText("全选");
			} else {
				adapter.checkAll();
				cancelAll.setText("取消全选");
			}
			showImportCount();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.checkItem(position);
		showImportCount();
		// After a single row is toggled, the label is synced with whether every row is now
		// checked.
		if (adapter.isCheckedAll()) {
			cancelAll.setText("取消全选");
		} else {
			cancelAll.setText("全选");
		}
	}

	private void showImportCount() {
		View rightBtnView = findViewById(R.id.ab_right);
		int count = adapter.getCheckCount();
		if (count > 0) {
			// Example: 3 checked gives "导入(3)" in white with the button enabled, while 0 gives
			// "导入" in gray with the button disabled.
			setRightText("导入(" + adapter.getCheckCount() + ")", getResources().getColor(R.color.white));
			rightBtnView.setEnabled(true);
		} else {
			setRightText("导入", getResources().getColor(R.color.gray));
			rightBtnView.setEnabled(false);
		}

	}

	@Override
	public void onTouchingLetterChanged(String sortkey) {
		// A negative index means no contact has this letter, so the list stays where it is.
		int position = adapter.getSortKeyIndex(sortkey);
		if (position >= 0) {
			listView.setSelectionFromTop(position, 0);
		}
	}

	@Override
	public void onKeyDown() {

	}

	@Override
	public void onKeyUp() {

	}

}
