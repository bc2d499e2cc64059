/*
 * Lists a customer's policies and their total premium inside CustomerDetailActivity, which
 * onFinish casts the host to. onCreate reads the customer id, then onActivityCreated builds the
 * list and adapter, registers a broadcast receiver and starts the first load. loadData fetches and
 * parses the policies, reverses their order, refills the list shared with the adapter and shows
 * the total. Later changes arrive as broadcasts: a refresh reloads, and a delete for this customer
 * asks for confirmation and sends the delete request, whose success broadcasts a refresh. The add
 * row opens InsuranceEditActivity in add mode.
 */
package com.cyraren.baobao.personcontact.activity.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.adapter.InsuranceManageListAdapter;
import com.cyraren.baobao.personcontact.common.BaseFragment;
import com.cyraren.baobao.personcontact.model.InsuranceDetailData;
import com.cyraren.baobao.personcontact.model.InsuranceManageItem;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户保单管理
 */
public class InsuranceManageFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Broadcast actions; the receiver compares against the same literal text, including the
     * trailing dot in the delete action.
     */
    public static final String INTENT_ACTION_DELETE_INSURANCE = "intent.action.delete.insurance.";
    public static final String INTENT_ACTION_REFRESH_INSURANCE_LIST = "intent.action.refresh.insurance.list";

    private ListView mListView;
    private TextView mTvTotalFree;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled in place,
     * never reassigned after initData.
     */
    private List<InsuranceManageItem> mDatas ;
    private InsuranceManageListAdapter mAdapter;
    private View mView;
    private View mLayout_insurance_add;

    private InsuranceDetailData mInsuranceDetailData;
    private String mCid;
    /**
     * Registered on the host activity in onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("intent.action.refresh.insurance.list".equals(intent.getAction())){
                mDatas.clear();
                loadData();
            }else if("intent.action.delete.insurance.".equals(intent.getAction())){
                // Delete broadcasts carry "mCid" and "position". A missing id, or one that differs
                // from mCid (ignoring case), is ignored, so fragments for other customers do not
                // react; a missing position defaults to 0.
                if(TextUtils.isEmpty(intent.getStringExtra("mCid")))return;
                if(intent.getStringExtra("mCid").equalsIgnoreCase(mCid)) {
                    deleteItem(intent.getIntExtra("position", 0));
                }
            }
        }
    };

    public static InsuranceManageFragment getInstance(String customId){
        InsuranceManageFragment mInsuranceManageFragment = new InsuranceManageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid" , customId);
        mInsuranceManageFragment.setArguments(bundle);
        return mInsuranceManageFragment;
    }

    public InsuranceManageFragment(){
        super();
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
        mView = inflater.inflate(R.layout.fragment_insurance_manage , null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
        registerRefreshListReceiver();
        loadData();
    }

    /**
     * Only affects later loads, deletes and adds. It triggers no reload, and the adapter keeps the
     * id it was constructed with.
     */
    public void udpateCustomerId(String customId){
        mCid = customId;
    }

    protected void registerRefreshListReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_REFRESH_INSURANCE_LIST);
        filter.addAction(INTENT_ACTION_DELETE_INSURANCE);
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * position indexes mDatas at the moment the user confirms. A successful delete does not remove
     * the row locally; the refresh broadcast reloads the whole list instead.
     */
    private void deleteItem(final int position){
        final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(mContext , "是否确认删除");
        pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {
            @Override
            public void onOkClick(int resId) {
                // Only the tv_ok button sends the delete; every button dismisses the popup.
                if(resId == R.id.tv_ok){
                    MainHandle.deleteInsurance(mCid, mDatas.get(position).id, new MyRequestCallBack(mContext,false){
                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            Toast.makeText(mContext , "删除成功" , Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(INTENT_ACTION_REFRESH_INSURANCE_LIST);
                            mContext.sendBroadcast(intent);
                        }
                    });
                }
                pop.dismiss();
            }
        });
        pop.showAtLocation(DeviceUtils.getContentView(mContext), Gravity.CENTER, 0, 0);
    }

    private void initData() {
        mDatas = new ArrayList<>();
        // The adapter receives the customer id and the list that loadData fills.
        mAdapter = new InsuranceManageListAdapter(mContext, getActivity(), mCid, mDatas);

    }

    private void initView() {
        mTvTotalFree = (TextView) mView.findViewById(R.id.tv_total_free);
        mListView = (ListView) mView.findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);

        mLayout_insurance_add = mView.findViewById(R.id.layout_insurance_add);
        mLayout_insurance_add.setOnClickListener(this);

    }

    /**
     * Called on first display and by the refresh broadcast. onFinish always ends the host's
     * pull-to-refresh, whether the request succeeded or not.
     */
    public void loadData(){
        MainHandle.loadAllInsurances(mCid, new MyRequestCallBack(getActivity() , false){
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                // Clearing here covers direct calls too, not just the refresh broadcast, which
                // clears before calling.
                mDatas.clear();
                mInsuranceDetailData = JSONParseUtils.GsonToBean(info.result, InsuranceDetailData.class);
                // Policies are shown in reverse of the parsed order: [A, B, C] becomes [C, B, A].
                // Lists of 0 or 1 item are skipped because reversing would not change them.
                if(mInsuranceDetailData.insurancePolicys.size()>1){
                    List<InsuranceManageItem> temp = new ArrayList<>();
                    for(int i = mInsuranceDetailData.insurancePolicys.size()-1 ; i>=0 ;i--){
                        temp.add(mInsuranceDetailData.insurancePolicys.get(i));
                    }
                    mInsuranceDetailData.insurancePolicys = temp;
                }
                // The parsed items are appended into the shared list, and setView then notifies
                // the adapter.
                mDatas.addAll(mInsuranceDetailData.insurancePolicys);
                setView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The screen may have closed before the answer came.
                if (getActivity() != null) {
                    ((CustomerDetailActivity)getActivity()).getScrollView().onRefreshComplete();
                }
            }
        });
    }

    private void  setView(){
        // The total comes from the response's insuranceFree string and is shown as received.
        mTvTotalFree.setText(mInsuranceDetailData.insuranceFree);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_insurance_add:
                Intent intent = new Intent(getActivity() , InsuranceEditActivity.class);
                intent.putExtra(InsuranceEditActivity.ARG_MODE, InsuranceEditActivity.MODE_ADD);
                intent.putExtra(InsuranceEditActivity.ARG_CID , mCid);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in registerRefreshListReceiver.
        getActivity().unregisterReceiver(mReceiver);
    }
}
