/*
 * Form for adding a policy to customer cid, or editing an existing one. initData reads the mode,
 * the customer id and, in edit mode, the serialized InsuranceManageItem. initView then sets the
 * title, wires the title-bar confirm and back actions, and pre-fills the fields from that item.
 * The trade-date field is filled by a date dialog, and the reminder chooser stores its selected
 * index in mDays. Confirm validates the four fields in order and calls the add or update request
 * with mDays as a string. On success it broadcasts the refresh action that InsuranceManageFragment
 * listens for, then closes.
 */
package com.cyraren.baobao.personcontact.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.af.utils.DeviceUtils;
import com.af.utils.DialogUtil;
import com.af.utils.MathUtil;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.dialog.ChooseInsuranceNoticeTimePopWindow;
import com.cyraren.baobao.personcontact.model.InsuranceManageItem;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.TitleBar;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 保单编辑页面。添加或修改保单信息
 */
public class InsuranceEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys that callers such as InsuranceManageFragment use to start this screen.
     */
    public static final String ARG_MODE = "mode";
    public static final String ARG_CID = "cid";
    public static final String ARG_INSURANCE_ITEM = "insurance.item";

    public static final int MODE_EDIT = 1;
    public static final int MODE_ADD = 2;

    /**
     * The screen falls back to add mode when no mode extra is supplied.
     */
    private int mMode = MODE_ADD;
    private String mCid;

    /**
     * Set only in edit mode; the edit pre-fill and the update request read its fields, including
     * its id.
     */
    private InsuranceManageItem mInsuranceManageItem;
    public TextView mTv_notice_time,mTv_commit_time;
    public EditText mEt_name,mEt_payment;
    /**
     * Reminder index chosen in the notice-time popup; 0 means no reminder. It is both sent to the
     * server and used to preselect the popup.
     */
    private int mDays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_edit);

        // initData must run first, because initView branches on mMode and reads
        // mInsuranceManageItem.
        initData();
        initView();
    }

    private void initData() {
        mMode = getIntExtra(ARG_MODE, MODE_ADD);
        mCid = getStringExtra(ARG_CID);
        mInsuranceManageItem = (InsuranceManageItem)getIntent().getSerializableExtra(ARG_INSURANCE_ITEM);
    }

    private void initView() {
        if(mMode == MODE_ADD){
            setTitle("新增保单");
        }else if(mMode == MODE_EDIT){
            setTitle("编辑保单");
        }
        mTitleBar.showRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOrEditInsurance();
            }
        });

        // The back button asks for confirmation. Only the tv_ok button finishes the screen; any
        // other button just dismisses the popup.
        mTitleBar.setOnBackClickListener(new TitleBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                DeviceUtils.hideInputMethod(mContext);
                final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(InsuranceEditActivity.this, "确定要放弃此次编辑");
                pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {
                    @Override
                    public void onOkClick(int resId) {
                        if(resId == R.id.tv_ok){
                            finish();
                        }
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(DeviceUtils.getContentView(mContext), Gravity.CENTER, 0, 0);;
            }
        });


        mEt_name =  (EditText) findViewById(R.id.et_name);
        mTv_commit_time =  (TextView)findViewById(R.id.tv_commit_time);
        mEt_payment =  (EditText)findViewById(R.id.et_payment);
        mTv_notice_time =  (TextView) findViewById(R.id.tv_notice_time);

        mTv_commit_time.setOnClickListener(this);
        mTv_notice_time.setOnClickListener(this);

        if(mMode == MODE_EDIT){
            mTv_commit_time.setText(mInsuranceManageItem.getTradingTimeFormat());
            mEt_name.setText(mInsuranceManageItem.name);
            mEt_payment.setText(mInsuranceManageItem.premium);
            // A stored remindTime of "0" shows the "no reminder set" label and leaves mDays at 0.
            // For example, "7" gives mDays 7 and the label "提前7天开始提醒".
            if(MathUtil.stringToInt(mInsuranceManageItem.remindTime) == 0){
                mTv_notice_time.setText("未设置提醒");
            }else {
                mDays =  MathUtil.stringToInt(mInsuranceManageItem.remindTime);
                mTv_notice_time.setText("提前" + mDays + "天开始提醒");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_commit_time:
                DeviceUtils.hideInputMethod(mContext);
                // The current text is passed as the initial date, or null when the field is empty.
                // The text view itself goes to the dialog helper, and addOrEditInsurance later
                // reads the trade date back from its text.
                String chooseDate = null;
                if(!TextUtils.isEmpty(mTv_commit_time.getText())){
                    chooseDate = mTv_commit_time.getText().toString();
                }
                DialogUtil.showDateDialogWithMaxDate(this, mTv_commit_time, chooseDate, null,null);
                break;
            case R.id.tv_notice_time:
                DeviceUtils.hideInputMethod(mContext);
                ChooseInsuranceNoticeTimePopWindow pop = new ChooseInsuranceNoticeTimePopWindow(this , true);
                // The popup opens on the current index. On OK, the chosen position replaces mDays
                // and its label replaces the text.
                pop.didSelectChooseIndex(mDays);
                pop.setOnOkClickedListener(new ChooseInsuranceNoticeTimePopWindow.OnOkClickedListener() {
                    @Override
                    public void onOkClicked(int position, String time) {

                        mDays= position;
                        mTv_notice_time.setText(time);
                    }
                });
                pop.showAtLocation(DeviceUtils.getContentView(this), Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * Fields are checked in order (name, trade date, premium, reminder label), and the first empty
     * one shows a toast and stops. The reminder check looks at the label text, but the value
     * actually sent is mDays.
     */
    private void addOrEditInsurance(){

        String name = mEt_name.getText().toString();
        if(TextUtils.isEmpty(name)){
            showToast("请输入姓名");
            return ;
        }
        String tradingTime =  mTv_commit_time.getText().toString();
        if(TextUtils.isEmpty(tradingTime)){
            showToast("请选择成交日期");
            return ;
        }
        String premium = mEt_payment.getText().toString();
        if(TextUtils.isEmpty(premium)){
            showToast("请输入年交保费");
            return ;
        }
        String remindTime = mTv_notice_time.getText().toString();
        if(TextUtils.isEmpty(remindTime)){
            showToast("请选择提醒时间");
            return ;
        }

        if(mMode == MODE_ADD){
            // mDays + "" turns the index into the string the request takes; for example, 3 becomes
            // "3".
            MainHandle.addInsurance(mCid, name, tradingTime, premium, mDays + "", new MyRequestCallBack(this, true) {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    super.onSuccess(info);
                    showToast("新增操作成功");
                    // The refresh broadcast makes the listing fragment reload its list before this
                    // screen closes.
                    Intent intent = new Intent(InsuranceManageFragment.INTENT_ACTION_REFRESH_INSURANCE_LIST);
                    sendBroadcast(intent);
                    finish();
                }
            });
        }else if(mMode == MODE_EDIT){
            // The update sends the existing item's id; this branch relies on the item having been
            // passed in edit mode.
            MainHandle.uploadInsurance(mCid, mInsuranceManageItem.id, name, tradingTime, premium, mDays + "", new MyRequestCallBack(this, true) {
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    super.onSuccess(info);
                    showToast("编辑操作成功");
                    Intent intent = new Intent(InsuranceManageFragment.INTENT_ACTION_REFRESH_INSURANCE_LIST);
                    sendBroadcast(intent);
                    finish();
                }
            });
        }
    }
}
