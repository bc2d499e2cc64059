/*
 * Shows a customer's basic details and opens the screens that edit them. The host creates it
 * through getInstance, which stores the customer id in the arguments, and hands it data later
 * through setCustomerDetailData. That call renders the data straight into the text views, so it
 * must come after onActivityCreated has bound them. The two edit icons start the group chooser or
 * the manual-add screen for a result. onActivityResult acts only on the returned result code: it
 * either closes the host activity or tells the registered listener to reload.
 */
package com.cyraren.baobao.personcontact.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.add.ManualAddActivity;
import com.cyraren.baobao.personcontact.activity.grouping.GroupActivity;
import com.cyraren.baobao.personcontact.model.CustomerDetailBaseMsgData;
import com.cyraren.baobao.personcontact.model.CustomerDetailData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 客户详情-基本信息界面
 */
public class DetailMsgFragment  extends Fragment implements View.OnClickListener{

    /**
     * Customer id read from the "cid" argument; it stays null when the fragment was built without
     * arguments.
     */
    private String mCid;
    private View mView;
    private ImageView mIvEditGroup,mIvEditMsg;
    /**
     * Filled only by setView; they stay null until initView has run.
     */
    public TextView mTv_groups ,
            mTv_company ,mTv_work ,mTv_birthday,
            mTv_company_address,mTv_home_address,mTv_car_msg;


    /**
     * Last details passed in by the host; null until setCustomerDetailData is called.
     */
    private CustomerDetailData mCustomerDetailData;
    /**
     * Optional callback; it is invoked only for the two upload result codes in onActivityResult.
     */
    private OnMsgUploadedListener mOnMsgUploadedListener;

    public void setOnMsgUploadedListener(OnMsgUploadedListener onMsgUploadedListener) {
        mOnMsgUploadedListener = onMsgUploadedListener;
    }

    public DetailMsgFragment(){
        super();
    }

    /**
     * The id goes into the arguments bundle rather than a field, so onCreate can read it back when
     * the framework recreates the fragment.
     */
    public static DetailMsgFragment getInstance(String customId){
        DetailMsgFragment mDetailMsgFragment = new DetailMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid" , customId);
        mDetailMsgFragment.setArguments(bundle);
        return mDetailMsgFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            mCid = bundle.getString("cid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept because initView looks up every child through it.
        mView = inflater.inflate(R.layout.fragment_detail_msg , null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before any setCustomerDetailData call, because setView writes into the
        // views it binds; initData currently does nothing.
        initData();
        initView();
    }

    private void initData() {

    }

    private void initView(){
        mIvEditGroup = (ImageView) mView.findViewById(R.id.iv_edit);
        mIvEditMsg = (ImageView) mView.findViewById(R.id.iv_edit_msg);
        mTv_groups = (TextView) mView.findViewById(R.id.tv_groups);
        mTv_company = (TextView) mView.findViewById(R.id.et_company);
        mTv_work = (TextView) mView.findViewById(R.id.et_work);
        mTv_birthday = (TextView) mView.findViewById(R.id.tv_birthday);
        mTv_company_address = (TextView) mView.findViewById(R.id.tv_company_address);
        mTv_home_address = (TextView) mView.findViewById(R.id.tv_home_address);
        mTv_car_msg = (TextView) mView.findViewById(R.id.et_car_msg);
        mIvEditGroup.setOnClickListener(this);
        mIvEditMsg.setOnClickListener(this);
    }

    /**
     * Each call replaces the held details and redraws every field at once.
     */
    public void setCustomerDetailData(CustomerDetailData customerDetailData){
        mCustomerDetailData = customerDetailData;
        setView();
    }

    private void setView(){
        // A null detail leaves the text from any earlier render on screen.
        if(mCustomerDetailData != null) {
            // Group names are joined with " | " and no trailing separator: groups A, B, C give "A
            // | B | C", a single group gives just its name, and a null or empty list shows the "no
            // group" placeholder.
            if(mCustomerDetailData.groups != null && mCustomerDetailData.groups.size() > 0) {
                StringBuffer groups = new StringBuffer();
                for(int i = 0 ; i < mCustomerDetailData.groups.size() ; i++){
                    String name = mCustomerDetailData.groups.get(i).name;
                    if(i < mCustomerDetailData.groups.size() - 1) {
                        groups.append(name + " | ");
                    }else {
                        groups.append(name);
                    }
                }
                mTv_groups.setText(groups.toString());
            }else {
                mTv_groups.setText("暂无分组");
            }
            mTv_company.setText(mCustomerDetailData.companyName);
            mTv_work.setText(mCustomerDetailData.position);
            mTv_birthday.setText(mCustomerDetailData.birthday);
            mTv_company_address.setText(mCustomerDetailData.getCompanyAddress());
            mTv_home_address.setText(mCustomerDetailData.getHomeAddress());
            mTv_car_msg.setText(mCustomerDetailData.carInfo);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit:
                editGroups();
                break;
            case R.id.iv_edit_msg:
                editCusomer();
                break;
        }

    }

    public void editGroups(){
        // The customer's groups are preselected, so the chooser waits for the details.
        if (mCustomerDetailData == null) {
            return;
        }
        // The chooser receives the customer id as a one-element JSON array string under
        // "customids".
        JSONArray array = new JSONArray();
        array.put(mCid);

        // Group ids are collected in the same order as the displayed names; the list stays empty
        // when groups is null.
        ArrayList<String > ids = new ArrayList<>();
        if(mCustomerDetailData.groups != null) {
            for (int i = 0; i < mCustomerDetailData.groups.size(); i++) {
                ids.add(mCustomerDetailData.groups.get(i).id);
            }
        }
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        intent.putExtra("group.mode", GroupActivity.GROUP_MODE_CHOOSE);
        intent.putExtra("customids", array.toString());
        intent.putStringArrayListExtra("group.ids", ids);
        // Request code 1 is not checked later; onActivityResult looks only at the result code.
        startActivityForResult(intent, 1);
    }

    public void editCusomer() {
        Intent intent = new Intent(getActivity(), ManualAddActivity.class);
        // The current details are wrapped in CustomerDetailBaseMsgData and passed to the editor as
        // a serialized extra, together with the edit mode flag.
        CustomerDetailBaseMsgData customerDetailBaseMsgData = new CustomerDetailBaseMsgData(mCustomerDetailData);
        intent.putExtra("mode", ManualAddActivity.MODE_EDIT);
        intent.putExtra("base.msg.data", customerDetailBaseMsgData);
        startActivityForResult(intent, 100);
    }

    public interface OnMsgUploadedListener{
        void onUploaded();
    }

    /**
     * Result codes that the child screens return; RESULT_OK (-1) and RESULT_CANCELED (0) match
     * none of them, so a plain cancel does nothing here.
     */
    public static final int RESULT_CODE_UPLOAD = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_UPLOAD_GROUP = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A deleted customer has no detail screen left to show, so the whole host activity is
        // finished.
        if(resultCode == RESULT_CODE_DELETE){
            getActivity().finish();
            Log.d("DetailMsgFragment" , "删除了一个客户");
        }else if(resultCode == RESULT_CODE_UPLOAD){
            Log.d("DetailMsgFragment" , "修改了客户信息");
            if(mOnMsgUploadedListener != null){
                mOnMsgUploadedListener.onUploaded();
            }
        }else if(resultCode == RESULT_CODE_UPLOAD_GROUP){
            Log.d("DetailMsgFragment" , "修改了分组信息");
            if(mOnMsgUploadedListener != null){
                mOnMsgUploadedListener.onUploaded();
            }
        }
    }
}
