/*
 * Shows the customers in one group, sorted and indexed by a letter sidebar, and lets the user open
 * a customer or add customers to the group. The group id comes from the launching intent. An id of
 * "-1" is resolved by group name against ContactsDataManager's local groups, and if that finds
 * nothing, the full group list is fetched from the server, stored locally and searched again.
 * refreshData is the one place that fills the adapter, switches between the empty and data views,
 * and opens or closes the loading dialog. It runs after the group is resolved, on two broadcasts,
 * and when the batch-choose screen returns RESULT_CODE_ADD_CUSTOMER; the receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package com.cyraren.baobao.personcontact.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.af.utils.Tip;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.activity.customer.CustomerDetailActivity;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.Group;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组客户列表
 */
public class GroupContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {

    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.sidebar)
    private SideBar sideBar;
    @ViewInject(R.id.noDataView)
    private View noDataView;
    @ViewInject(R.id.dataRelativeView)
    private View dataView;
    @ViewInject(R.id.groupNameTv)
    private TextView groupNameTv;
    @ViewInject(R.id.addImg)
    private ImageView mIvAdd; // + 号

    private ContactsListAdapter adapter;

    /**
     * May start as "-1" from the intent and is then replaced by the resolved id; the receivers,
     * the add button and onActivityResult all read the current value.
     */
    private String groupId;
    private String groupName;
    /**
     * Only the value "web" changes back navigation, by selecting main tab 0 first.
     */
    private String from;

    public static final String GROUPID = "groupId";
    public static final String GROUPNAME = "groupName";

    public static final String FROM = "from";

    /**
     * Result code expected from BatchChooseCustomerForGroupActivity; any other result code leaves
     * the list as it is.
     */
    public static final int RESULT_CODE_ADD_CUSTOMER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_contacts_activity);
        // Must run before initView, because the @ViewInject fields stay null until ViewUtils binds
        // them.
        ViewUtils.inject(this);
        initView();
        initData();
        // Paired with the two unregisterReceiver calls in onDestroy.
        registerReceiver();
    }

    private void initView() {
        adapter = new ContactsListAdapter(mContext);
        listView.setAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(this);
        listView.setOnItemClickListener(this);
        mIvAdd.setOnClickListener(this);// 客户到组里来 添加
        findViewById(R.id.ab_back).setOnClickListener(this);
    }

    private void initData() {
        groupName = getStringExtra(GROUPNAME);
        from = getStringExtra(FROM);
        groupNameTv.setText(groupName);
        // GROUPID is expected in the intent; "-1" means the id is unknown and only groupName can
        // identify the group.
        groupId = getStringExtra(GROUPID);
        // 如果分组id为-1，按分组名在本地分组中查找
        if (groupId.equalsIgnoreCase("-1")) {
            Group chooseGroup = ContactsDataManager.getInstance().getDefaultGroupByName(groupName);
            if (chooseGroup != null) {
                groupId = chooseGroup.id;
                refreshData(groupId);
            } else {
                // No local group has this name, so the groups are fetched from the server;
                // refreshData is not called on this path until that response arrives.
                requestAllGroup();
            }
        } else {
            refreshData(groupId);
        }
    }

    /**
     * 查询所有的分组数据
     */
    private void requestAllGroup() {

        MainHandle.groups(new MyRequestCallBack(mContext, false) {

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                Log.i(GroupContactsActivity.this.TAG, "success:" + info.result);
                List<Group> mDatas = new ArrayList<Group>();
                // The "全部" entry is put first, ahead of the parsed server groups, and the combined
                // list replaces the local groups.
                mDatas.add(new Group("全部"));
                mDatas.addAll(JSONParseUtils.getGroupItems(info.result));
                // 更新分组
                ContactsDataManager.getInstance().updateLocalGroups(mDatas);

                // The lookup is repeated against the groups just stored; if it still fails, adding
                // is hidden, the loading dialog is closed and the user is told to contact an
                // administrator.
                Group chooseGroup = ContactsDataManager.getInstance().getDefaultGroupByName(groupName);
                if (chooseGroup != null) {
                    groupId = chooseGroup.id;
                    refreshData(groupId);
                } else { // 没有 不可以添加
                    mIvAdd.setVisibility(View.GONE);
                    Tip.colesLoadDialog();
                    GroupContactsActivity.this.showToast("该组不存在，联系管理员");
                }
            }
        });
    }

    /**
     * 注册接收数据的receiver
     */
    private void registerReceiver() {
        IntentFilter refreshLocalFilter = new IntentFilter();
        refreshLocalFilter.addAction("refresh.customer.list.local");
        // Both receivers only rerun refreshData with the field groupId, so they show whatever the
        // manager holds at that moment.
        registerReceiver(mRefreshFromLocalReceiver, refreshLocalFilter);

        IntentFilter requestCustomerFinishFilter = new IntentFilter();
        requestCustomerFinishFilter.addAction("get.remote.customer.finish");
        registerReceiver(mRequestCustomerFinishReceiver, requestCustomerFinishFilter);
    }

    private BroadcastReceiver mRefreshFromLocalReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData(groupId);
        }
    };

    private BroadcastReceiver mRequestCustomerFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData(groupId);
        }
    };

    /**
     * 根据groupId刷新
     */
    private void refreshData(String groupId) {
        // The parameter hides the field of the same name; every caller passes the field.
        ContactsDataManager manager = ContactsDataManager.getInstance();
        // 根据分组id获取分组下客户列表
        List<Contacts> contacts = manager.getContactsByGroupId(groupId);
        // 根据单个分组客户列表获取排序
        List<Contacts> sortContactsList = manager.getSortAllContactsForShow(contacts, false);
        // Called even for an empty list, so rows from an earlier refresh are cleared.
        adapter.refreshData(sortContactsList, false);
        if (sortContactsList != null && sortContactsList.size() > 0) {// 有数据
            // The sidebar index is rebuilt only when there are rows to jump to.
            sideBar.setIndexList(adapter.getSortKeyList(), adapter.getSortKeyMap());
            sideBar.setColorWhenListViewScrolling(0);
            noDataView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
        } else { // 没有数据
            noDataView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        }
        // 1、分组id有效且查询完成标志位为true时，取消弹窗
        if (!TextUtils.isEmpty(groupId) && !"-1".equalsIgnoreCase(groupId) && manager.isQueryFinishFlag()) {
            // Reached only when groupId is a real id and the manager's query-finished flag is set,
            // so the list shown is final.
            Tip.colesLoadDialog();
        } else {// 没查询
            // The data may still be loading, so the empty view is hidden even for an empty list
            // and a loading dialog is shown; a later refreshData call, for example from the
            // customer-finish broadcast, closes it once the flag is set.
            noDataView.setVisibility(View.GONE);
            Tip.showLoadDialog(mContext, mContext.getString(R.string.loading));
            // 2、如果分组id不存在且查询已完成，按groupName查找分组，不存在则取消弹窗并提示
            if ((TextUtils.isEmpty(groupId) || "-1".equalsIgnoreCase(groupId)) && manager.isQueryFinishFlag()) {

                // Example: groupId "-1" with the flag set opens the dialog, and if no group has
                // this name, the dialog is closed again at once and the toast is shown.
                Group chooseGroup = ContactsDataManager.getInstance().getDefaultGroupByName(groupName);
                if (chooseGroup == null) { // 不存在
                    mIvAdd.setVisibility(View.GONE);
                    Tip.colesLoadDialog();
                    showToast("该组不存在，联系管理员");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_back:
                onBackPressed();
                break;
            case R.id.addImg:// 把客户加到组里
                Intent intent = new Intent(mContext, BatchChooseCustomerForGroupActivity.class);
                // Passes the current groupId; the chooser's result comes back in onActivityResult.
                intent.putExtra(GroupContactsActivity.GROUPID, groupId);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(from) && from.equals("web")) {
            // Uses MainTabActivity's static instance to switch to tab 0 before this screen closes.
            MainTabActivity.mainTabActivity.checkedTab(0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any screen started for a result that returns 1
        // triggers a refresh.
        if (resultCode == RESULT_CODE_ADD_CUSTOMER) {
            refreshData(groupId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contacts cts = (Contacts) adapter.getItem(position);
        Intent intent = new Intent(mContext, CustomerDetailActivity.class);
        // This putExtra call compiles only because Contacts is Serializable or Parcelable.
        intent.putExtra("customer.item", cts);
        startActivity(intent);
    }

    @Override
    public void onTouchingLetterChanged(String sortkey) {
        // A negative index means no row has this sort key, so the list is not moved.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRefreshFromLocalReceiver);
        unregisterReceiver(mRequestCustomerFinishReceiver);
    }

}
