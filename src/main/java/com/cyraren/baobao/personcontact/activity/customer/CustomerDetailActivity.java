/*
 * Shows one customer's details, starting from the Contacts passed in the intent and then replacing
 * its values with details fetched from the server. The three tab fragments share one container:
 * all are added up front, and tab selection hides the current one and shows the chosen one. The
 * fetched details fill the header and are passed to the detail fragment, which reloads them after
 * it uploads edits. Pulling down reloads the notes, the details and the insurance fragment
 * together. The title bar menu adds a policy, edits groups or edits the customer.
 */
package com.cyraren.baobao.personcontact.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.af.utils.BitmapHelp;
import com.af.utils.DeviceUtils;
import com.af.utils.PhoneUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.CustomerDetailData;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshBase;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshScrollView;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.CircleImageView;
import com.cyraren.baobao.view.TabViewPagerIndicator;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
	/**
	 * Intent extra key for the Contacts to show; onCreate reads it and uses its id at once, so the
	 * extra must be present.
	 */
	public static final String ARG_CUSTOMER_ITEM = "customer.item";

	public PullToRefreshScrollView mScrollView;
	public CircleImageView mIv_icon;
	public TextView mTv_name;
	public TextView mTv_phone;
	public ImageView mIv_call;
	public ImageView mIv_send_msg;
	public TextView mTv_groups;
	private TabViewPagerIndicator mIndicator;
	private FragmentManager mManager;
	private CustomerNoteFragment mCustomerNoteFragment;
	private DetailMsgFragment mDetailMsgFragment;
	private InsuranceManageFragment mInsuranceManageFragment;

	private Contacts mContact;
	private CustomerDetailData mCustomerDetailData;
	private List<BottomSelectPopwindow.ChoiceItem> mChoiceItems;

	/**
	 * Position in mFragments of the fragment now shown; the tab listener hides this one before
	 * showing the new one.
	 */
	private int mTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three fragments are made anew in initData, so the saved ones are not restored on top.
		super.onCreate(null);
		setContentView(R.layout.activity_customer_detail);
		initData();
		initView();
		loadData();
	}

	/**
	 * Title order must match mFragments and the tag cases 0, 1 and 2 in the tab listener.
	 */
	private static final String[] TAB_TITELS = new String[] { "笔记", "详细资料",
			"保单管理", };

	private List<Fragment> mFragments;

	private void initData() {
		// mContact.id is read on the next line with no null check, so a missing extra fails here.
		mContact = (Contacts) getIntent()
				.getSerializableExtra(ARG_CUSTOMER_ITEM);
		mCustomerNoteFragment = CustomerNoteFragment
				.getInstance(mContact.id);
		mDetailMsgFragment = DetailMsgFragment.getInstance(mContact.id);
		mInsuranceManageFragment = InsuranceManageFragment
				.getInstance(mContact.id);
		// Reloading after an upload makes the header show the edited name, phone and groups.
		mDetailMsgFragment.setOnMsgUploadedListener(new DetailMsgFragment.OnMsgUploadedListener() {
			
			@Override
			public void onUploaded() {
				loadData();
			}
		});

		mManager = getSupportFragmentManager();
		// Detail and insurance fragments are added hidden and notes added visible, matching
		// mTabIndex 0 and indicator item 0.
		mManager.beginTransaction().add(R.id.container, mDetailMsgFragment)
				.hide(mDetailMsgFragment).commit();
		mManager.beginTransaction()
				.add(R.id.container, mInsuranceManageFragment)
				.hide(mInsuranceManageFragment).commit();
		mManager.beginTransaction().add(R.id.container, mCustomerNoteFragment)
				.commit();

		// Index in this list is the tab tag and mTabIndex value: 0 notes, 1 details, 2 insurance.
		mFragments = new ArrayList<Fragment>();
		mFragments.add(mCustomerNoteFragment);
		mFragments.add(mDetailMsgFragment);
		mFragments.add(mInsuranceManageFragment);
	}

	private void initView() {
		setTitle("客户详情");
		mTitleBar.showRightIcon(2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenuPopWindow();
			}
		});
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
		mIv_icon = (CircleImageView) findViewById(R.id.iv_icon);
		mTv_name = (TextView) findViewById(R.id.tv_name);
		mTv_phone = (TextView) findViewById(R.id.tv_phone);
		mIv_call = (ImageView) findViewById(R.id.iv_call);
		mIv_send_msg = (ImageView) findViewById(R.id.iv_send_msg);
		mTv_groups = (TextView) findViewById(R.id.tv_groups);

		mIv_icon.setOnClickListener(this);
		mIv_call.setOnClickListener(this);
		mIv_send_msg.setOnClickListener(this);

		mIndicator = (TabViewPagerIndicator) findViewById(R.id.indicator_tab);
		setTabIndicator();
		mIndicator.setCurrentItem(0);

		// Only pull-down is enabled; it leads to onPullDownToRefresh.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mScrollView.setOnRefreshListener(this);
		// Posted so the scroll runs after layout, starting the page at the top.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});

		// Shows the intent's name and phone right away; setView overwrites them when the server
		// response arrives.
		if (mContact != null) {
			mTv_name.setText(mContact.name);
			mTv_phone.setText(mContact.mobileNo);
		}
	}

	public PullToRefreshScrollView getScrollView() {
		return mScrollView;
	}

	private void showMenuPopWindow() {
		// The item list is built on the first call and reused; a new popup is made each time.
		if (mChoiceItems == null) {
			mChoiceItems = new ArrayList<BottomSelectPopwindow.ChoiceItem>();
			mChoiceItems.add(new BottomSelectPopwindow.ChoiceItem(0, "新增保单",
					R.color.index_red));
			mChoiceItems.add(new BottomSelectPopwindow.ChoiceItem(1, "分组"));
			mChoiceItems.add(new BottomSelectPopwindow.ChoiceItem(2, "编辑信息"));
		}
		BottomSelectPopwindow popwindow = new BottomSelectPopwindow(mContext,
				mChoiceItems);
		popwindow.showCancelBtn(true);
		popwindow
				.setOnItemChoosedListener(new BottomSelectPopwindow.OnItemChoosedListener() {

					@Override
					public void onItemChoosed(int itemIndex) {
						// itemIndex matches the first ChoiceItem argument: 0 opens the policy
						// editor in add mode for this contact, 1 and 2 hand off to the detail
						// fragment.
						switch (itemIndex) {
						case 0: { // 新增保单
							Intent intent = new Intent(CustomerDetailActivity.this,
									InsuranceEditActivity.class);
							intent.putExtra("mode", InsuranceEditActivity.MODE_ADD);
							intent.putExtra("cid", mContact.id);
							startActivity(intent);
							break;
						}
						case 1: { // 分组
							mDetailMsgFragment.editGroups();
							break;
						}
						case 2: { // 编辑信息
							mDetailMsgFragment.editCusomer();
							break;
						}
						}
					}
				});
		popwindow.showAtLocation(DeviceUtils.getContentView(this),
				Gravity.BOTTOM, 0, 0);
	}

	private void loadData() {
		// On success the JSON result becomes mCustomerDetailData, the header is refreshed and the
		// detail fragment gets the same object.
		MainHandle.customers(getUserId_2(), mContact.id,
				new MyRequestCallBack(mContext, true) {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						super.onSuccess(info);
						mCustomerDetailData = JSONParseUtils.GsonToBean(
								info.result, CustomerDetailData.class);
						setView();
						mDetailMsgFragment
								.setCustomerDetailData(mCustomerDetailData);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Ends the refresh indicator after this request, whether it began from a
						// pull or from onCreate or an upload.
						mScrollView.onRefreshComplete();
					}
				});
	}

	private void setView() {
		// Null when the response did not parse into a CustomerDetailData; the header then keeps
		// its earlier values.
		if (mCustomerDetailData != null) {

			BitmapHelp.display(mContext, mIv_icon,
					mCustomerDetailData.headImgUrl,
					R.drawable.icon_default_head);
			mTv_name.setText(mCustomerDetailData.name);
			mTv_phone.setText(mCustomerDetailData.mobileNo);
			// Groups named A, B and C give "A | B | C"; a single group gives "A" with no
			// separator; null or empty gives "暂无分组".
			if (mCustomerDetailData.groups != null
					&& mCustomerDetailData.groups.size() > 0) {
				StringBuffer groups = new StringBuffer();
				for (int i = 0; i < mCustomerDetailData.groups.size(); i++) {
					String name = mCustomerDetailData.groups.get(i).name;

					if (i < mCustomerDetailData.groups.size() - 1) {
						groups.append(name + " | ");
					} else {
						groups.append(name);
					}

				}
				mTv_groups.setText(groups.toString());

			} else {
				mTv_groups.setText("暂无分组");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the number from the loaded details, or the one passed in the intent until they arrive.
		String mobileNo = mCustomerDetailData != null ? mCustomerDetailData.mobileNo : mContact.mobileNo;
		// mIv_icon also sends clicks here but matches no case, so a tap on it does nothing.
		switch (v.getId()) {
		case R.id.iv_call: {
			PhoneUtils.call(this, mobileNo);
			break;
		}

		case R.id.iv_send_msg: {
			PhoneUtils.sms(this, mobileNo);
			break;
		}
		}
	}

	private void setTabIndicator() {
		mIndicator.setTabTitles(TAB_TITELS);
		mIndicator.setColor(getResources().getColor(R.color.navBgColor));
		mIndicator.showRightDivideLine(0);
		mIndicator.showRightDivideLine(1);
		mIndicator
				.setOnTabSelectedListerner(new TabViewPagerIndicator.OnTabSelectedListerner() {

					@Override
					public void onTabSelected(int tag) {
						// Hides the fragment at mTabIndex first; picking the tab already shown
						// hides it and shows it again.
						mManager.beginTransaction()
								.hide(mFragments.get(mTabIndex)).commit();

						switch (tag) {
						case 0: {
							mManager.beginTransaction()
									.show(mCustomerNoteFragment).commit();
							mTabIndex = 0;
							break;
						}
						case 1: {
							mManager.beginTransaction()
									.show(mDetailMsgFragment).commit();
							mTabIndex = 1;
							break;
						}
						case 2: {
							mManager.beginTransaction()
									.show(mInsuranceManageFragment).commit();
							mTabIndex = 2;
							break;
						}
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Refreshes every tab, not only the visible one.
		requestNewestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 请求最新数据
	 */
	private void requestNewestData() {
		// The three requests run independently; only this activity's loadData ends the refresh
		// indicator.
		mCustomerNoteFragment.loadData();
		loadData();
		mInsuranceManageFragment.loadData();
	}
}
