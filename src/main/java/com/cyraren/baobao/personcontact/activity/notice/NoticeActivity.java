/*
 * Holiday reminder screen that lists contacts with upcoming birthdays together with festivals
 * fetched from the server, and lets the user set how many days ahead birthday reminders start.
 * onCreate sets up the adapter and views, then requests the festivals. The response is sorted,
 * kept in mDatas, and merged by updateRemindDataDisplay after the contacts that
 * ContactsDataManager selects for the stored day count. Pull-down repeats the request. Picking a
 * day count calls addSetting when no setting id is stored, otherwise updateSetting. Both save the
 * result in ContactsDataManager, redraw the list and broadcast a refresh of the birthday tip
 * count.
 */
package com.cyraren.baobao.personcontact.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.adapter.NoticeItemsAdapterNew;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.dialog.ChooseInsuranceNoticeTimePopWindow;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.NoticeItem;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshBase;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshScrollView;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.MyListView;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView>
{
    private MyListView                 mListView;
    private TextView                   mTvDayNum;
    private NoticeItemsAdapterNew      mAdapter;
    /**
     * Festivals from the last successful fetch; null until the first response, which
     * updateRemindDataDisplay allows for.
     */
    private List<NoticeItem>           mDatas;
    public PullToRefreshScrollView     mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setTitle("节假日提醒");
        initData();
        initView();
        // Requested last because the callback ends the refresh on mScrollView and fills the
        // adapter, both of which initView must have set up first.
        getFestivals();
    }

    private void initData() {
        // Created empty so initView can attach it; refreshData fills it once data arrives.
        mAdapter = new NoticeItemsAdapterNew(mContext, null);
    }

    private void addSetting()
    {
    	// 获取选择的提醒天数
    	if (mTvDayNum.getTag() != null)
    	{
    		// The day count comes from the tag that the picker callback sets just before calling
    		// this method; the tag holds an Integer, so toString and parseInt give the same number
    		// back. With no tag, no request is made.
    		final int day = Integer.parseInt(mTvDayNum.getTag().toString().trim());
    		MainHandle.addSetting(day, new MyRequestCallBack(mContext,true)
    		{
    			@Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    super.onSuccess(responseInfo);
                    ContactsDataManager manager = ContactsDataManager.getInstance();
                    
                    // 设置 生日提醒 id
                    String id = JSONParseUtils.getString(responseInfo.result, "id");
                    manager.setAlarmBirthdayId(id);
                    
                    // 设置 生日提醒天数设置
                    manager.setAlarmBirthdayDays(day);
                    
                    showToast("修改生日提醒设置成功");

                    // 刷新当前界面数据
                    updateRemindDataDisplay();
                    
                    // 刷新生日提醒提示数字
                    Intent intent = new Intent("refresh.birthday.remind.tips");
                    mContext.sendBroadcast(intent);
                }
    		});
    	}
    }
    
    /**
     * 更改生日提醒天数
     * @param aid －生日提醒设置 id 
     * @param day －需要修改的天数
     */
    private void updateSetting(String aid, final int day)
    {
    	// Unlike addSetting, the days are passed in directly, and the stored id stays the same.
    	MainHandle.updateSetting(aid, day, new MyRequestCallBack(mContext, true)
        {
            @Override
    		public void onSuccess(ResponseInfo<String> responseInfo)
    		{
    			super.onSuccess(responseInfo);
    			// The stored day count changes only after the server succeeds, and
    			// updateRemindDataDisplay reads this value back.
    			ContactsDataManager.getInstance().setAlarmBirthdayDays(day);
    			showToast("修改生日提醒设置成功");
    			
    			// 刷新当前界面的数据
    			updateRemindDataDisplay();
    			
    			// 刷新生日提醒提示数字
                Intent intent = new Intent("refresh.birthday.remind.tips");
                mContext.sendBroadcast(intent);
    		}
    	});
    }
    
    /**
     * 刷新展示需要提醒的客户提醒信息
     */
    private void updateRemindDataDisplay()
    {
    	// Holds Contacts and NoticeItem objects in one list, contacts first and festivals after,
    	// so the adapter has to tell the two types apart.
    	List<Object> dataList = new ArrayList<Object>();
    	
    	int day = ContactsDataManager.getInstance().getAlarmBirthdayDays();
		// Uses the stored day count, so once a setting is saved the contact rows follow the new
		// value.
		List<Contacts> contactsList = ContactsDataManager.getInstance().getRemindCustomersByRemindDay(day);
		
		// 需要提醒的客户数据
		dataList.addAll(contactsList);
		
		if (mDatas != null && mDatas.size() > 0)
		{
		    // 展示的节日
	        dataList.addAll(mDatas);
		}
		
    	// 更新展示数据
		mAdapter.refreshData(dataList); 
    }
    
    private void getFestivals()
    {
        MainHandle.festivals(new MyRequestCallBack(mContext,true)
            {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    super.onSuccess(responseInfo);
                    
                    List<NoticeItem> list = JSONParseUtils.parseFastivals(responseInfo.result);
                    // Sorts in place using NoticeItem's own ordering, before the list is shown.
                    Collections.sort(list);
                    mDatas = list;
                    updateRemindDataDisplay();
                }
                
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish stops the pull-to-refresh indicator after both success and failure,
                    // and after the first load from onCreate as well.
                    mScrollView.onRefreshComplete();
                }
            });
    }
    
    private void initView() {
        mTitleBar.setBackgroud(R.color.navBgColor);
        mScrollView=(PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
        mListView = (MyListView) findViewById(R.id.lv_notice_list);
        mTvDayNum = (TextView) findViewById(R.id.tv_day_num);
        mListView.setAdapter(mAdapter);
        // Only pulling from the top starts a refresh, which is why onPullUpToRefresh is left
        // empty.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(this);
        // Posting delays the scroll until the view has been laid out, so the page opens at the
        // top.
        mScrollView.post(new Runnable() {

			@Override
			public void run() {
			    mScrollView.scrollTo(0, 0);
			}
		});
        findViewById(R.id.notifyLayout).setOnClickListener(this);
        // Built from the stored days; for example, 3 gives "提前3天开始提醒". After a choice in the
        // picker, the picker's own text replaces it.
        mTvDayNum.setText("提前"+ContactsDataManager.getInstance().getAlarmBirthdayDays()+"天开始提醒");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.notifyLayout:// 打开选择提醒时间
            final ChooseInsuranceNoticeTimePopWindow popWindow = new ChooseInsuranceNoticeTimePopWindow(this, false);
            // The picker's index is the day count minus one, so 1 day selects index 0 and 7 days
            // selects index 6.
            popWindow.didSelectChooseIndex(ContactsDataManager.getInstance().getAlarmBirthdayDays()-1);
            popWindow.setOnOkClickedListener(new ChooseInsuranceNoticeTimePopWindow.OnOkClickedListener() {

                @Override
                public void onOkClicked(int days, String content) {
                    mTvDayNum.setText(content);
                    // Saved as the tag so that addSetting can read the chosen days back.
                    mTvDayNum.setTag(days);
                    
                    // 判断是新增还是更新
                    String id = ContactsDataManager.getInstance().getAlarmBirthdayId();
                    // An empty id means no birthday setting has been saved on the server yet.
                    if (TextUtils.isEmpty(id))
                    {
                        addSetting();
                    }
                    else
                    {
                    	updateSetting(id, days);
                    }
                }
            });
            
            popWindow.showAtLocation(DeviceUtils.getContentView(this),
                    Gravity.BOTTOM, 0, 0);
            break;

        default:
            break;

        }
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		getFestivals();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
	}
}
