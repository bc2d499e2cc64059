/*
 * Lists the user's customer groups behind a leading 全部 entry and works in one of three modes taken
 * from the intent. In default mode a tap opens a group's contacts. In edit mode the adapter's edit
 * callback opens an edit/delete menu. In choose mode rows act as checkboxes, and the checked ids
 * are sent to the server for one or more customers. Groups load on create, on pull-down and
 * whenever the "intent.action.refresh.list" broadcast arrives. Each load refills mDatas in place,
 * which the adapter shares, and pushes it to ContactsDataManager. In default mode the title-bar
 * button toggles into edit and back.
 */
package com.cyraren.baobao.personcontact.activity.grouping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.activity.GroupContactsActivity;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.activity.customer.DetailMsgFragment;
import com.cyraren.baobao.personcontact.adapter.GroupListAdapter;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Group;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshBase;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshScrollView;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.TitleBar;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	/**
	 * Ids of groups to pre-check in choose mode, read as a string ArrayList.
	 */
	public static final String EXTRA_GROUP_IDS = "group.ids";

	public static final String EXTRA_GROUP_MODE = "group.mode";
	public static final int GROUP_MODE_DEFAULT = 0;
	public static final int GROUP_MODE_CHOOSE = 1;// 选择分组(勾选了分组)
	public static final int GROUP_MODE_EDIT = 2;// 编辑分组(编辑分组)
	/**
	 * Read as a boolean; true sends updateGroup down the batch request path.
	 */
	public static final String EXTRA_FROM = "from";
	/**
	 * Customer id string passed unchanged to whichever update request runs.
	 */
	public static final String EXTRA_CUSTOMIDS = "customids";
	// 分组菜单项
	private static final int EDIT_GROUP = 0;
	/**
	 * These values are both the ids given to the menu items and their positions in mChoiceItems,
	 * so onItemChoosed matches either way.
	 */
	private static final int DELETE_GROUP = 1;
	public PullToRefreshScrollView mScrollView;

	private View mLayoutAddGroup;
	private ListView mListView;
	/**
	 * After each load, index 0 holds the synthetic 全部 entry and real groups start at 1, which is
	 * why the loops below start at 1.
	 */
	private List<Group> mDatas;
	private GroupListAdapter mAdapter;
	/**
	 * Checked group ids, kept sorted and without duplicates; only created in choose mode and null
	 * otherwise.
	 */
	private Set<String> mSetGroupIds;
	private boolean isFromBatch = false;
	private int mMode = GROUP_MODE_CHOOSE;
	private List<BottomSelectPopwindow.ChoiceItem> mChoiceItems;

	/**
	 * Any matching broadcast triggers a full reload from the server.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadGroups();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		initData();
		initView();
		registerRefreshListReceiver();
		loadGroups();
	}

	private void loadGroups() {
		MainHandle.groups(new MyRequestCallBack(mContext, true) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				Log.i(TAG, "success:" + responseInfo.result);
				// Clearing and refilling the same list object keeps the adapter's reference valid.
				mDatas.clear();
				mDatas.add(new Group("全部"));
				mDatas.addAll(JSONParseUtils.getGroupItems(responseInfo.result));
				// The local cache receives the list including the 全部 entry.
				ContactsDataManager.getInstance().updateLocalGroups(mDatas);
				if (mMode == GROUP_MODE_CHOOSE) {// 因为上面已经有全部了，所以list里面设为0
					// Checks 全部 when every real group is preselected. Example: 3 groups, all of
					// them among the ids, give a checked 全部.
					int selected = 0;
					for (int i = 1; i < mDatas.size(); i++) {
						if (mSetGroupIds.contains(mDatas.get(i).id)) {
							mDatas.get(i).isSelected = true;
							selected++;
						}
					}
					// With no real groups, 0 equals 0 and 全部 comes out checked.
					mDatas.get(0).isSelected = selected == mDatas.size() - 1;
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh indicator, including for loads not started by a pull.
				mScrollView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}

	private void initData() {
		// A missing mode extra falls back to choose mode.
		mMode = getIntExtra(EXTRA_GROUP_MODE, GROUP_MODE_CHOOSE);
		isFromBatch = getIntent().getBooleanExtra(EXTRA_FROM, false);
		if (mMode == GROUP_MODE_CHOOSE) {
			List<String> ids = getIntent().getStringArrayListExtra(EXTRA_GROUP_IDS);
			mSetGroupIds = new TreeSet<String>();
			if (ids != null && ids.size() > 0) {
				for (int i = 0; i < ids.size(); i++) {
					mSetGroupIds.add(ids.get(i));
				}
			}
		}
		mDatas = new ArrayList<Group>();
		// The adapter gets the starting mode here; later switches go through changeMode.
		mAdapter = new GroupListAdapter(mContext, mDatas, mMode);
		mAdapter.setOnEditClickedListener(new GroupListAdapter.OnEditClickedListener() {
			@Override
			public void onEditClicked(int position) {
				showMenuPopWindow(position);
			}
		});
	}

	private void initView() {
		if (mMode == GROUP_MODE_DEFAULT) {
			setTitle("全部分组");
			mTitleBar.showRightText("编辑", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Toggling keeps mMode in step with the adapter so onItemClick takes the
					// matching branch.
					if (mAdapter.getMode() == GROUP_MODE_DEFAULT) {// 编辑模式
						mTitleBar.showRightText("完成");
						mMode = GROUP_MODE_EDIT;
					} else {// 完成模式
						mTitleBar.showRightText("编辑");
						mMode = GROUP_MODE_DEFAULT;
					}
					mAdapter.changeMode(mMode);
				}
			});
		} else if (mMode == GROUP_MODE_EDIT) {
			setTitle("全部分组");
		} else {
			setTitle("选择分组");
			mTitleBar.showRightText("确定", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					updateGroup();
				}
			});
		}
		mTitleBar.setOnBackClickListener(new TitleBar.OnBackClickListener() {

			@Override
			public void onBackClick() {
				mContext.finish();
			}
		});
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
		mLayoutAddGroup = findViewById(R.id.layout_add_group);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mScrollView.setOnRefreshListener(this);
		// Posted so the scroll to the top runs after the pending layout work instead of during
		// onCreate.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
		mLayoutAddGroup.setOnClickListener(this);
	}

	private void showMenuPopWindow(final int editPosition) {
		DeviceUtils.hideInputMethod(mContext);
		// Menu items are built on first use and reused for every later menu.
		if (mChoiceItems == null) {
			mChoiceItems = new ArrayList<BottomSelectPopwindow.ChoiceItem>();
			mChoiceItems.add(new BottomSelectPopwindow.ChoiceItem(EDIT_GROUP, "编辑", R.color.index_red));
			mChoiceItems.add(new BottomSelectPopwindow.ChoiceItem(DELETE_GROUP, "删除"));
		}
		final BottomSelectPopwindow popwindow = new BottomSelectPopwindow(mContext, mChoiceItems);
		popwindow.showCancelBtn(true);

		popwindow.setOnItemChoosedListener(new BottomSelectPopwindow.OnItemChoosedListener() {

			@Override
			public void onItemChoosed(int itemIndex) {
				switch (itemIndex) {
				case EDIT_GROUP:
					Intent intent = new Intent(mContext, GroupAddAndEditActivity.class);
					// editPosition was captured when the menu opened, so it must still point at
					// the same group in mDatas.
					intent.putExtra("group.item", mDatas.get(editPosition));
					mContext.startActivity(intent);
					break;
				case DELETE_GROUP:
					deleteGroup(mDatas.get(editPosition));
					break;
				default:
					break;
				}
				popwindow.dismiss();
			}
		});
		popwindow.showAtLocation(DeviceUtils.getContentView(mContext), Gravity.BOTTOM, 0, 0);
	}

	public void deleteGroup(final Group group) {
		final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(mContext, "是否确认删除");
		pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {

			@Override
			public void onOkClick(int viewId) {
				if (viewId == R.id.tv_ok) {
					MainHandle.deleteGroups(group.id, new MyRequestCallBack(mContext, true) {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							// Removes the Group captured when the prompt opened, then updates the
							// cache and asks customer lists to reload from the server.
							mDatas.remove(group);
							mAdapter.notifyDataSetChanged();
							ContactsDataManager.getInstance().updateLocalGroups(mDatas);
							Intent intent = new Intent("refresh.customer.list.server");
							sendBroadcast(intent);
						}
					});
				}
				pop.dismiss();
			}
		});
		pop.showAtLocation(DeviceUtils.getContentView(mContext), Gravity.CENTER, 0, 0);
	}

	public void updateGroup() {
		final String customerIds = getStringExtra(EXTRA_CUSTOMIDS);
		// An empty string and "[]" are both treated below as nothing checked.
		final String groupIds = mAdapter.getCheckGroups();
		// The batch path refuses an empty selection, while the single-customer path sends whatever
		// is checked, including nothing.
		if (isFromBatch) {
			if (TextUtils.isEmpty(groupIds) || "[]".equalsIgnoreCase(groupIds)) {
				showToast("请勾选分组");
			} else {
				MainHandle.updateGroupPost(groupIds, customerIds, new MyRequestCallBack(mContext, true) {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						super.onSuccess(arg0);
						String response = arg0.result;
						JSONObject object;
						try {
							object = new JSONObject(response);
							boolean success = object.optBoolean("success");
							if (success) {
								showToast("修改成功");
								// The batch path adds the customers to the checked groups in the
								// local cache, whereas the single path replaces that customer's
								// groups.
								ContactsDataManager.getInstance().addNewCustomerInGroups(customerIds, groupIds);
								Intent intent = new Intent("refresh.customer.list.local");
								sendBroadcast(intent);
								Intent forwardIntent = new Intent(mContext, MainTabActivity.class);
								// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainTabActivity
								// and finishes the activities above it.
								forwardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(forwardIntent);
								finish();
							} else {
								showToast("修改失败");
								finish();
							}
						} catch (JSONException e) {
							// A response that is not valid JSON is only logged: no toast is shown
							// and the screen stays open.
							e.printStackTrace();
						}
					}
				});
			}
		} else {
			MainHandle.updateGroup(groupIds, customerIds, new MyRequestCallBack(mContext, true) {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					super.onSuccess(arg0);
					String response = arg0.result;
					JSONObject object;
					try {
						object = new JSONObject(response);
						boolean success = object.optBoolean("success");
						if (success) {
							showToast("修改成功");
							ContactsDataManager.getInstance().replaceGroupsForCustomer(groupIds, customerIds);
							Intent intent = new Intent("refresh.customer.list.local");
							sendBroadcast(intent);
							// The result code tells the calling screen that the customer's groups
							// changed.
							setResult(DetailMsgFragment.RESULT_CODE_UPLOAD_GROUP);
							finish();
						} else {
							showToast("修改失败");
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	protected void registerRefreshListReceiver() {
		IntentFilter filter = new IntentFilter();
		// 注册分组列表刷新广播
		filter.addAction("intent.action.refresh.list");
		// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加分组
		case R.id.layout_add_group:
			Intent intent = new Intent(mContext, GroupAddAndEditActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选择分组模式(选中分组)
		if (mMode == GROUP_MODE_CHOOSE) {
			Group group = mDatas.get(position);
			group.isSelected = !group.isSelected;
			// 全部的状态
			if (position == 0 && mDatas.size() > 1) {
				boolean isSelected = false;
				if (group.isSelected) {
					isSelected = true;
				}
				for (int i = 1; i < mDatas.size(); i++) {
					mDatas.get(i).isSelected = isSelected;
					if (isSelected) {
						mSetGroupIds.add(mDatas.get(i).id);
					} else {
						mSetGroupIds.remove(mDatas.get(i).id);
					}
				}
			} else if (position > 0) {
				if (group.isSelected) {
					mSetGroupIds.add(group.id);
				} else {
					mSetGroupIds.remove(group.id);
				}
				boolean isAllSelected = true;
				for (int i = 1; i < mDatas.size(); i++) {
					isAllSelected = mDatas.get(i).isSelected;
					if (!isAllSelected) {
						break;
					}
				}
				mDatas.get(0).isSelected = isAllSelected;
			}
			mAdapter.notifyDataSetChanged();

		} else if (mMode == GROUP_MODE_EDIT) { // 编辑模式

		} else { // 默认状态(进入分组详情页面)
			// In default mode, tapping 全部 closes the screen instead of opening a group.
			if (position == 0) {
				finish();
			} else {
				Intent intent = new Intent(mContext, GroupContactsActivity.class);
				intent.putExtra("groupId", mDatas.get(position).id);
				intent.putExtra("groupName", mDatas.get(position).name);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerRefreshListReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		loadGroups();
	}

	/**
	 * The scroll view is set to PULL_FROM_START, so only pull-down refresh is configured.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}
}
