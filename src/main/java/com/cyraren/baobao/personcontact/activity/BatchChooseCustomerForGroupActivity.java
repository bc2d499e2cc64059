/*
 * Lets the user tick customers in an alphabetised, letter-indexed list, then either adds them to
 * an existing group or passes them on to create a new group. Which one happens depends on whether
 * a group id came in the intent. initData picks the source list and sets isChooseCustomer, which
 * later decides what the finish button does. Row taps and results returned from the search screen
 * both tick contacts in the shared adapter, and after each change the finish button shows the
 * checked count. Ids returned by the search screen are added to the current ticks rather than
 * replacing them.
 */
package com.cyraren.baobao.personcontact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.activity.grouping.GroupActivity;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择客户，用于对某个已有组或者新组添加客户
 */
public class BatchChooseCustomerForGroupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
	/**
	 * Intent extra key that BatchGroupSearchActivity also reads, so both screens load the same
	 * contact source.
	 */
	public static final String GROUP_ID = "groupId";
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.sidebar)
	private SideBar sideBar;
	private ContactsListAdapter adapter;
	private String groupId;
	@ViewInject(R.id.search)
	private View mLayoutSearch;
	@ViewInject(R.id.searchCustomTv)
	private TextView searchCustomTv;
	@ViewInject(R.id.dataView)
	private View dataView;
	/**
	 * True only when a group id was supplied; the finish button then posts the selection to the
	 * server instead of opening GroupActivity.
	 */
	private boolean isChooseCustomer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_group_activity);
		ViewUtils.inject(this);
		setTitle("选择客户");
		setRightText("完成", getResources().getColor(R.color.gray));
		initView();
		initData();
	}

	private void initView() {
		dataView.setVisibility(View.VISIBLE);
		adapter = new ContactsListAdapter(mContext);
		adapter.setSelect(true);
		listView.setAdapter(adapter);

		sideBar.setOnTouchingLetterChangedListener(this);
		mLayoutSearch.setOnClickListener(this);
		findViewById(R.id.ab_right).setOnClickListener(this);

		// 设置点击item
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		/*
		 * 区分是选择客户还是群组内选择客户
		 */
		String groupId = getStringExtra(GROUP_ID);
		List<Contacts> sortContactsList;
		ContactsDataManager manager = ContactsDataManager.getInstance();
		if (TextUtils.isEmpty(groupId)) {// 新建群组
			isChooseCustomer = false;
			sortContactsList = manager.getSortAllContactsForShow(manager.getContacts(), false);
			adapter.refreshData(sortContactsList, false);
		} else {// 已建群组
			isChooseCustomer = true;
			this.groupId = groupId;
			List<Contacts> chooseContacts = manager.getSelectContactsForAddGroupContact(groupId);
			sortContactsList = manager.getSortAllContactsForShow(chooseContacts, false);
			adapter.refreshData(sortContactsList, false);
		}
		int count = adapter.getDisplayCount();
		searchCustomTv.setText("搜索客户(共" + count + "位)");

		// The side bar index is built only when there is something to index; an empty list leaves
		// it untouched.
		if (sortContactsList != null && sortContactsList.size() > 0) {
			sideBar.setIndexList(adapter.getSortKeyList(), adapter.getSortKeyMap());
			sideBar.setColorWhenListViewScrolling(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent intentSearch = new Intent(mContext, BatchGroupSearchActivity.class);
			intentSearch.putExtra(BatchGroupSearchActivity.ARG_SEARCH_MODE,
					BatchGroupSearchActivity.MODE_GROUP_CLASSIFY);
			intentSearch.putExtra(GROUP_ID, groupId);
			// onActivityResult does not check request code 0; it treats any returned intent as a
			// search result.
			startActivityForResult(intentSearch, 0);
			break;
		case R.id.ab_right: {
			String customIds = adapter.getCheckIds();
			if (TextUtils.isEmpty(customIds)) {
				showToast("请选择客户");
				break;
			}
			if (isChooseCustomer) {
				updateGroup(customIds);
			} else {// add new group
				Intent intent = new Intent(mContext, GroupActivity.class);
				intent.putExtra("customids", customIds);
				intent.putExtra("group.mode", GroupActivity.GROUP_MODE_CHOOSE);
				intent.putExtra("from", true);
				startActivity(intent);
			}
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the search finishes that screen without a result intent, so data is null here
		// and the current ticks stay as they were.
		if (data == null) {
			return;
		}
		ArrayList<String> resultChecks = data.getStringArrayListExtra("result");
		// Indexes the adapter's contacts by id so that each returned id finds its contact
		// directly. Ids not in this list are skipped, and checks are only ever added here, never
		// cleared. For example, if ids 7 and 9 come back and only 7 is listed, 7 is ticked and 9
		// is ignored.
		Map<String, Contacts> map = new HashMap<String, Contacts>();
		List<Contacts> contacts = adapter.getDataList();
		for (int i = 0; i < contacts.size(); i++) {
			map.put(contacts.get(i).id, contacts.get(i));
		}
		Set<String> set = map.keySet();
		for (int i = 0; i < resultChecks.size(); i++) {
			if (set.contains(resultChecks.get(i))) {
				map.get(resultChecks.get(i)).isChecked = true;
			}
		}
		adapter.notifyDataSetChanged();
		updateRightSubmitBtnState();
	}

	public void updateGroup(final String addCustomerIds) {
		// Wraps the single group id in a JSON array, so group 12 becomes the string ["12"], which
		// is the form updateGroupPost receives.
		JSONArray array = new JSONArray();
		array.put(groupId);
		String groupIds = array.toString();
		MainHandle.updateGroupPost(groupIds, addCustomerIds, new MyRequestCallBack(mContext, true) {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				try {
					// optBoolean yields false when the key is missing, so such a reply counts as a
					// failure.
					boolean success = new JSONObject(result).optBoolean("success");
					if (success) {
						showToast("新增成功");
						// Updates the local cache first, then sets the result code for the caller
						// and broadcasts a list refresh before finishing.
						ContactsDataManager.getInstance().addNewCustomerInGroups(addCustomerIds, groupId);
						setResult(GroupContactsActivity.RESULT_CODE_ADD_CUSTOMER);
						Intent intent = new Intent("refresh.customer.list.local");
						sendBroadcast(intent);
						mContext.finish();
					} else {
						showToast("新增失败");
						mContext.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("新增失败");
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.checkItem(position);
		updateRightSubmitBtnState();
	}

	private void updateRightSubmitBtnState() {
		int count = adapter.getCheckCount();
		View v = findViewById(R.id.ab_right);
		// Any tick enables the button in white with the count, so three ticks show 完成(3); with
		// none it turns grey and is disabled.
		if (count > 0) {
			setRightText("完成(" + adapter.getCheckCount() + ")", getResources().getColor(R.color.white));
			v.setEnabled(true);
		} else {
			setRightText("完成", getResources().getColor(R.color.gray));
			v.setEnabled(false);
		}
	}

	@Override
	public void onTouchingLetterChanged(String sortkey) {
		// A negative index means no contact has that sort key, so the list stays put. Otherwise
		// the header count is added because ListView positions include header views.
		int position = adapter.getSortKeyIndex(sortkey);
		if (position >= 0) {
			listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), 0);
		}
	}

	@Override
	public void onKeyDown() {
	}

	@Override
	public void onKeyUp() {
	}
}
