/*
 * Shows the customer list screen. After a login it fetches the birthday setting and the customer
 * list from the server, stores the customers in the shared ContactsDataManager singleton, and
 * fills a sorted, letter-indexed pull-to-refresh list. Three broadcast receivers, registered in
 * onActivityCreated and unregistered in onDestroy, let other screens ask for a server reload, a
 * redraw from the manager's in-memory data, or a redraw of the birthday tip. After the first
 * server load that finds customers, device contacts are read and synced with the server list at
 * most once per fragment instance. A size estimate decides whether the manage-contacts prompt sits
 * inline under the list or as a list footer.
 */
package com.cyraren.baobao.personcontact.activity.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.af.utils.DeviceUtils;
import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.activity.ImportContactsActivity;
import com.cyraren.baobao.personcontact.activity.grouping.GroupActivity;
import com.cyraren.baobao.personcontact.activity.notice.NoticeActivity;
import com.cyraren.baobao.personcontact.activity.search.GroupSearchActivity;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.common.BaseFragment;
import com.cyraren.baobao.personcontact.dialog.AddChoicePopwindow;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.utils.ContactUtils;
import com.cyraren.baobao.personcontact.utils.ContactsSync;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshBase;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshListView;
import com.cyraren.baobao.service.LoginHandler;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for view clicks, list item taps, side-bar letter touches and
 * pull-to-refresh, and initView wires each of these handlers.
 */
public class CustomerMainFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener, PullToRefreshBase.OnRefreshListener2<ListView>{

    @ViewInject(R.id.listview)
    private PullToRefreshListView listView;

    @ViewInject(R.id.noDataView)
    private View noDataView;

    @ViewInject(R.id.dataView)
    private View dataView;

    @ViewInject(R.id.addImg)
    private ImageView mIvAdd;

    @ViewInject(R.id.layout_manage_contacts)
    private View mLayoutManageContacts;

    @ViewInject(R.id.root_view)
    private View mRootView;

    private ContactsListAdapter adapter;

    @ViewInject(R.id.sidebar)
    private SideBar sideBar;

    @ViewInject(R.id.search)
    private View mLayoutSearch;

    @ViewInject(R.id.layout_notice)
    private View mLayoutNotice;

    @ViewInject(R.id.layout_all_group)
    private View mLayoutAllGroup;

    @ViewInject(R.id.layout_listview)
    private View mLayoutList;

    @ViewInject(R.id.searchCustomTv)
    private TextView searchCustomTv;

    @ViewInject(R.id.birthdayRemindTipTV)
    private TextView mBirthdayRemindTipTV;

    /**
     * Read only when opening the add popup in onClick; no code in this class assigns them.
     */
    public String uid;
    public Long expiration;
    public String refresh_token, access_token;

    /**
     * Device contacts filled by loadContacts and handed to ContactsSync together with the
     * adapter's server list.
     */
    private List<Contacts> localContacts = new ArrayList<Contacts>();

    /**
     * Created while the fragment is built on the main thread, so posted runnables run on the UI
     * thread after the current message finishes.
     */
    Handler mHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_tab_home, null);
        // Fills every @ViewInject field from fragmentView, and initView depends on these fields
        // being set before onActivityCreated calls it.
        ViewUtils.inject(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("名单");
        initView();
        registerReceiver();
        // The saved birthday setting and the customers are requested from the login success
        // callback, so the first load waits for login.
        login();
    }

    /**
     * Only the success callback is supplied, so this path loads nothing when login fails. Pulling
     * down or a refresh broadcast still calls the server requests directly.
     */
    private void login() {
        String userId = getUserId();
        String sessionId = PreferencesHelper.getString("sessionId");
        LoginHandler loginHanderl = new LoginHandler(mContext, userId, sessionId);
        loginHanderl.login(new LoginHandler.ILoginSuccess() {
            @Override
            public void onSuccess(String userId, String refreshToken, long expiration, String accessToken) {
                loadLatestDataFromServer();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replaces the list with a fresh read of device contacts each time, then tries the one-time
     * sync against what the adapter currently holds.
     */
    private void loadContacts() {
        if (localContacts != null) {
            localContacts.clear();
        }
        localContacts = ContactUtils.getContacts(mContext);
        synContactsList();
    }

    /**
     * Defers setContactManageUI to a later main-thread message, so it reads the prompt's getTop
     * and the adapter counts after the caller has finished refreshing the adapter.
     */
    private void udpateNoCustomerOrNoImportUI() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setContactManageUI();
            }
        });
    }

    private void initView() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.home_head_view, null);
        // Rebinds these three fields to the views inside the list header, replacing what injection
        // set, so the listeners and the birthday tip act on the header rows that are actually
        // shown.
        mLayoutNotice = view.findViewById(R.id.layout_notice);
        mLayoutAllGroup = view.findViewById(R.id.layout_all_group);
        mBirthdayRemindTipTV = (TextView)view.findViewById(R.id.birthdayRemindTipTV);
        listView.addHeaderView(view);
        adapter = new ContactsListAdapter(mContext);
        adapter.setShowCurrentNew(true);
        listView.setAdapter(adapter);

        sideBar.setOnTouchingLetterChangedListener(this);

        mLayoutSearch.setOnClickListener(this);
        mLayoutAllGroup.setOnClickListener(this);
        mLayoutNotice.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        mIvAdd.setOnClickListener(this);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        // Posted so the scroll reset happens after the list has been laid out with its new header.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Handles "refresh.customer.list.server": lays out the prompt for the current data at once,
     * then runs the full server request, which lays it out again on success.
     */
    private BroadcastReceiver mRefreshFromServerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            udpateNoCustomerOrNoImportUI();
            requestCustomersFromServer();
        }
    };

    /**
     * Handles "refresh.customer.list.local": redraws from the manager's cached contacts with no
     * network call.
     */
    private BroadcastReceiver mRefreshFromLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<Contacts> contactsList = ContactsDataManager.getInstance().getContacts();
            updateLocalCustomerDataAndRefreshAdapter(contactsList);
            udpateNoCustomerOrNoImportUI();
        }
    };

    private BroadcastReceiver mRefreshBirthdayTipsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            udpateRemindCustomersTipsUI();
        }
    };

    /**
     * All three receivers are registered on the host activity, so onDestroy must unregister them
     * from the same activity.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh.customer.list.server");
        getActivity().registerReceiver(mRefreshFromServerReceiver, filter);

        IntentFilter refreshLocalFilter = new IntentFilter();
        refreshLocalFilter.addAction("refresh.customer.list.local");
        getActivity().registerReceiver(mRefreshFromLocalReceiver, refreshLocalFilter);

        IntentFilter refreshBirthdayTipsFilter = new IntentFilter();
        refreshBirthdayTipsFilter.addAction("refresh.birthday.remind.tips");
        getActivity().registerReceiver(mRefreshBirthdayTipsReceiver, refreshBirthdayTipsFilter);
    }

    private void requestCustomersFromServer() {
        // On success this parses the customers, refreshes the manager and the adapter, schedules
        // the prompt layout, reads device contacts for the sync, and then broadcasts
        // "get.remote.customer.finish".
        MainHandle.customers(new MyRequestCallBack(getActivity(), true) {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                super.onSuccess(arg0);
                // onRefreshComplete is also called in onFinish, so the pull spinner stops even
                // when the request fails.
                listView.onRefreshComplete();

                List<Contacts> orinalList = JSONParseUtils.parseCustomers(arg0.result);
                updateLocalCustomerDataAndRefreshAdapter(orinalList);
                udpateNoCustomerOrNoImportUI();
                // Must come after the adapter refresh, because synContactsList takes
                // adapter.getCount() as the server count. Calling it earlier would compare against
                // stale or empty data.
                loadContacts();

                Intent intent = new Intent("get.remote.customer.finish");
                mContext.sendBroadcast(intent);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listView.onRefreshComplete();
            }

        });
    }

    /**
     * The list is passed to the manager, and the manager's merged contacts are then read back and
     * sorted for display, so the adapter shows the manager's state and not the raw list. The
     * search label shows the adapter's display count, for example 12 when twelve customers are
     * displayed.
     */
    private void updateLocalCustomerDataAndRefreshAdapter(List<Contacts> orinalList) {
        ContactsDataManager manager = ContactsDataManager.getInstance();
        manager.updateLocalContacts(orinalList);
        List<Contacts> sortContactsList = manager.getSortAllContactsForShow(manager.getContacts(), true);
        adapter.refreshData(sortContactsList);
        int count = adapter.getDisplayCount();
        searchCustomTv.setText("搜索客户(共" + count + "位)");

        // update index list
        if (sortContactsList != null && sortContactsList.size() > 0) {
            sideBar.setIndexList(adapter.getSortKeyList(), adapter.getSortKeyMap());
            sideBar.setColorWhenListViewScrolling(0);
        }
        udpateRemindCustomersTipsUI();
    }

    /**
     * Counts customers whose birthday falls within the manager's stored alarm days. For example,
     * three matches show the tip with 3, and a null or empty result hides the tip.
     */
    private void udpateRemindCustomersTipsUI() {
        ContactsDataManager manager = ContactsDataManager.getInstance();
        List<Contacts> alarmContacts = manager.getRemindCustomersByRemindDay(manager.getAlarmBirthdayDays());
        if (alarmContacts != null && alarmContacts.size() > 0) {
            mBirthdayRemindTipTV.setText("您还有" + alarmContacts.size() + "位客户即将过生日");
            mBirthdayRemindTipTV.setVisibility(View.VISIBLE);
        } else {
            mBirthdayRemindTipTV.setVisibility(View.GONE);
        }
    }

    /**
     * Estimates the list height in pixels as title 46dp plus search 48dp plus the item height
     * times (count + 2). The item height falls back to 80dp before the adapter reports one. With
     * density 2 and 10 items, this gives 92 + 96 + 160 × 12 = 2108. That total is compared with
     * the top of the inline prompt.
     */
    private void setContactManageUI() {
        // top + search + listview
        float density = DeviceUtils.getDensity(getActivity());
        Log.d("appdebug", "density = " + density);
        float titleHight = 46 * density;
        float searchViewHeight = 48 * density;
        float itemHeight;
        if (adapter.getItemHeight() == 0) {
            itemHeight = 80 * density;
        } else {
            itemHeight = adapter.getItemHeight();
        }
        float listHeight = (itemHeight * (adapter.getCount() + 2));
        Log.d("appdebug", "listview bottom = " + (titleHight + searchViewHeight + listHeight));
        int layoutManageTop = mLayoutManageContacts.getTop();
        Log.d("appdebug", "layoutManageBottom = " + layoutManageTop);
        boolean hasImport = PreferencesHelper.getBoolean("has_import", false);
        int count = adapter.getDisplayCount();
        // The list reaches past the inline prompt. The prompt is hidden and a footer copy is
        // added, only while exactly one footer exists, so repeated calls never add a second one.
        // The footer is then removed again once contacts are imported and customers exist.
        if (titleHight + searchViewHeight + listHeight > layoutManageTop) {
            if (listView.getRefreshableView().getFooterViewsCount() == 1) {
                View foot = LayoutInflater.from(mContext).inflate(R.layout.home_bottom_view, null);
                foot.findViewById(R.id.clickManagerBtn).setOnClickListener(this);
                listView.addFooterView(foot);
            }
            adapter.notifyDataSetChanged();
            mLayoutManageContacts.setVisibility(View.GONE);
            if (hasImport && count > 0) {
                listView.removeFooterView();
            }
        } else {
            // The list is short. No footer is used, and the inline prompt shows unless has_import
            // is set and there is at least one displayed customer.
            listView.removeFooterView();
            if (hasImport && count > 0) {
                mLayoutManageContacts.setVisibility(View.GONE);
            } else {
                mLayoutManageContacts.setVisibility(View.VISIBLE);
                mLayoutManageContacts.findViewById(R.id.clickManagerBtn).setOnClickListener(this);
            }
        }

    }
    /**
     * Once set, synContactsList does nothing more for this fragment instance, even after later
     * pulls or broadcasts.
     */
    private boolean hasSync = false;

    private void synContactsList(){
        // A sync runs only when both lists are non-empty. For example, 0 server customers and 50
        // device contacts skip it and leave hasSync false, so a later load can still try.
        int serverCount = adapter.getCount();
        int localCount = localContacts.size();
        if (serverCount > 0 && localCount > 0 && !hasSync) {
            hasSync = true;
            ContactsSync cs = new ContactsSync(mContext);
            cs.syncContacts(localContacts, adapter.getDataList());
        }
    }

    /**
     * The add button opens a popup and leaves intent null, so no activity starts for it.
     * clickManagerBtn can come from either the footer or the inline prompt, because both register
     * this listener.
     */
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.search:
                intent = new Intent(getActivity(), GroupSearchActivity.class);
                break;
            case R.id.addImg:
                AddChoicePopwindow addChoicePopwindow = new AddChoicePopwindow(getActivity(), uid, access_token);
                addChoicePopwindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.layout_all_group:
                intent = new Intent(getActivity(), GroupActivity.class);
                intent.putExtra("group.mode", GroupActivity.GROUP_MODE_DEFAULT);
                break;
            case R.id.clickManagerBtn:
                intent = new Intent(mContext, ImportContactsActivity.class);
                break;

            case R.id.layout_notice:
                intent = new Intent(getActivity(), NoticeActivity.class);
                break;
        }
        if (intent != null) {
            getActivity().startActivity(intent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows occupy the first list positions, so subtracting them gives the adapter
        // index. Taps on a header give a negative index and are ignored.
        position = position - listView.getHeadViewCount();
        if (position >= 0) {
            Contacts cts = (Contacts) adapter.getItem(position);
            Intent intent = new Intent(getActivity(), CustomerDetailActivity.class);
            intent.putExtra("customer.item", cts);
            startActivity(intent);
        }
    }

    @Override
    public void onKeyDown() {

    }

    @Override
    public void onKeyUp() {

    }

    /**
     * Runs alongside the customer request. The birthday tip is redrawn with the saved days value
     * whichever answer arrives last.
     */
    private void requestBirthdaySetting() {
        MainHandle.getSetting(new MyRequestCallBack(mContext, true, false) {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                super.onSuccess(arg0);
                String alarmBirthdayId = JSONParseUtils.getString(arg0.result, "id");
                int alarmBirthdayDays = JSONParseUtils.getInt(arg0.result, "alarmBirthdayDays");
                ContactsDataManager manager = ContactsDataManager.getInstance();
                manager.setAlarmBirthdayId(alarmBirthdayId);
                manager.setAlarmBirthdayDays(alarmBirthdayDays);
                udpateRemindCustomersTipsUI();
            }
        });
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter index of the first entry under that letter. A negative value means the
        // letter has no entries, and the header count is added back to get the list position.
        int position = adapter.getSortKeyIndex(s);
        if (position >= 0) {
            listView.setSelectionFromTop(position + listView.getHeadViewCount(), 0);
        }
    }

    /**
     * Shared by the login success callback and the pull-down refresh. Both requests are sent
     * without waiting for each other.
     */
    private void loadLatestDataFromServer() {
        requestBirthdaySetting();
        requestCustomersFromServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mRefreshFromServerReceiver);
        getActivity().unregisterReceiver(mRefreshFromLocalReceiver);
        getActivity().unregisterReceiver(mRefreshBirthdayTipsReceiver);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadLatestDataFromServer();
    }

    /**
     * Left empty; initView sets the mode to PULL_FROM_START, so only pull-down refreshes are
     * enabled.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
}
