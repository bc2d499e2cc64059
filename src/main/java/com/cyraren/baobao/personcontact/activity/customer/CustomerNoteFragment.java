/*
 * Shows one customer's notes grouped by calendar day. The customer id comes from the arguments set
 * in getInstance or from udpateCustomerId. loadData fetches all notes, reverses the server order
 * and splits them into day groups in mDatas, which the adapter reads by reference. A single
 * receiver handles two broadcasts: a refresh that reloads the list, and a delete request carrying
 * a customer id and a note index, which asks for confirmation before calling the server. The host
 * must be a CustomerDetailActivity, because onFinish casts the activity to that class.
 */
package com.cyraren.baobao.personcontact.activity.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.af.utils.DateUtil;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.adapter.CustomerNoteListAdapter;
import com.cyraren.baobao.personcontact.common.BaseFragment;
import com.cyraren.baobao.personcontact.model.CustomerNoteItem;
import com.cyraren.baobao.personcontact.model.NoteItem;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 笔记
 */
public class CustomerNoteFragment extends BaseFragment implements View.OnClickListener {

    private View mView, mLayout_add_note;
    private ListView mListView;
    private CustomerNoteListAdapter mAdapter;
    /**
     * Day groups shared by reference with the adapter. The list is cleared and refilled in place
     * and never reassigned after initData, so adapter refreshes see the changes.
     */
    private List<CustomerNoteItem> mDatas;
    /**
     * Flat list of notes in display order. The index in a delete broadcast and each note's index
     * field refer to positions in this list.
     */
    private List<NoteItem> mNoteItems;
    private String mCid;
    /**
     * 刷新笔记列表
     */
    public static final String INTENT_ACTION_REFRESH_NOTE_LIST = "refresh.note.list";

    /**
     * 删除笔记
     */
    public static final String INTENT_ACTION_DELETE_NOTE = "intent.action.delete.note.";

    /**
     *
     * @param cid 客户id
     */
    public static CustomerNoteFragment getInstance(String cid) {
        // Putting the id in the arguments lets onCreate read it back when Android recreates the
        // fragment.
        CustomerNoteFragment mCustomerNoteFragment = new CustomerNoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        mCustomerNoteFragment.setArguments(bundle);
        return mCustomerNoteFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCid = bundle.getString("cid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_customer_note, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before initView, because initView attaches the adapter built there.
        // The receiver is registered before the first load.
        initData();
        initView();
        registerRefreshReceiver();
        loadData();
    }

    /**
     * Later loads, deletes and the add screen use the new id. The adapter keeps the id it was
     * given in initData.
     */
    public void udpateCustomerId(String cid) {
        mCid = cid;
    }

    private void initData() {
        mDatas = new ArrayList<>();
        mAdapter = new CustomerNoteListAdapter(getActivity(), mDatas, mCid);
        mNoteItems = new ArrayList<>();
    }

    private void initView() {
        mListView = (ListView) mView.findViewById(R.id.listview_date);
        mListView.setAdapter(mAdapter);
        mLayout_add_note = mView.findViewById(R.id.layout_add_note);
        mLayout_add_note.setOnClickListener(this);
    }

    private BroadcastReceiver mNoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (INTENT_ACTION_DELETE_NOTE.equals(intent.getAction())) {
                // Acts only when the broadcast's "mCid" extra matches this fragment's customer,
                // ignoring case, so deletes meant for another customer are ignored. A missing
                // index reads as 0, and an out-of-range index is dropped.
                if (!TextUtils.isEmpty(intent.getStringExtra("mCid")) &&
                        intent.getStringExtra("mCid").equalsIgnoreCase(mCid)) {
                    int index = intent.getIntExtra("index", 0);
                    if (mNoteItems != null && index >= 0 && index < mNoteItems.size()) {
                        deleteItem(index);
                    }
                }
            } else if (INTENT_ACTION_REFRESH_NOTE_LIST.equals(intent.getAction())) {
                // The old groups are cleared and redrawn empty before the reload, so stale notes
                // are not shown while waiting.
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                loadData();
            }
        }
    };

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_REFRESH_NOTE_LIST);
        filter.addAction(INTENT_ACTION_DELETE_NOTE);
        getActivity().registerReceiver(mNoteReceiver, filter);
    }

    /**
     * Any button in the popup dismisses it, but only tv_ok sends the delete request.
     */
    private void deleteItem(final int index) {
        final String noteId = mNoteItems.get(index).id;
        final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(getActivity(), "是否确认删除");
        pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {
            @Override
            public void onOkClick(int viewId) {
                if (viewId == R.id.tv_ok) {
                    // The note id was taken when the popup opened, so a reload meanwhile can't
                    // change it. On success the refresh broadcast reaches this fragment's own
                    // receiver and reloads the list.
                    MainHandle.deleteNote(mCid, noteId, new MyRequestCallBack(mContext, false) {
                        @Override
                        public void onSuccess(ResponseInfo<String> info) {
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(INTENT_ACTION_REFRESH_NOTE_LIST);
                            mContext.sendBroadcast(intent);
                        }
                    });
                }
                pop.dismiss();
            }
        });
        pop.show();
    }

    public void loadData() {
        MainHandle.loadAllNotes(mCid, new MyRequestCallBack(getActivity(), false) {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                Log.d("appdebug", info.toString());
                // Notes are stored in reverse of the server order, so a server list of A, B, C is
                // shown as C, B, A. When the answer is empty, mNoteItems is cleared but mDatas is
                // left as it was. The refresh receiver clears mDatas before calling here.
                List<NoteItem> temp = JSONParseUtils.getNoteItems(info.result);
                if (mNoteItems == null) {
                    mNoteItems = new ArrayList<NoteItem>();
                }
                mNoteItems.clear();
                if (temp.size() > 0) {
                    for (int i = temp.size() - 1; i >= 0; i--) {
                        mNoteItems.add(temp.get(i));
                    }
                    categoryNoticeItems(mNoteItems);
                }
                Log.d("appdebug", "note item size = " + mNoteItems.size());
                mAdapter.notifyDataSetChanged();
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

    /**
     * Walks the notes in order, giving each its index and time of day and appending it to the
     * current day group. createTime is parsed as epoch milliseconds, formatted, and split at the
     * space into date and time. A new group starts whenever the date differs from the previous
     * note's date, so notes dated D1, D1, D2 form two groups of 2 and 1. Non-adjacent notes with
     * the same date fall into separate groups.
     */
    private void categoryNoticeItems(List<NoteItem> noteItems) {
        String tempDate = "";
        List<NoteItem> tempItems = null;
        mDatas.clear();
        for (int i = 0; i < noteItems.size(); i++) {
            noteItems.get(i).index = i;
            Date date = new Date(Long.parseLong(noteItems.get(i).createTime));
            String[] dateParts = DateUtil.dateToStrLong(date).split(" ");
            String dateStr = dateParts[0];
            noteItems.get(i).createHour = dateParts[1];
            Log.d("blue", "note dateStr = " + dateStr);
            if (!tempDate.equals(dateStr)) {
                tempDate = dateStr;
                CustomerNoteItem customerNoteItem = new CustomerNoteItem();
                customerNoteItem.date = dateStr;
                customerNoteItem.weekDay = DateUtil.getWeek(dateStr);
                tempItems = new ArrayList<NoteItem>();
                customerNoteItem.mNoteItems = tempItems;
                mDatas.add(customerNoteItem);
            }
            tempItems.add(noteItems.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_note:
                // Opens the editor in add mode for this customer. The list refreshes only when the
                // refresh broadcast arrives.
                Intent intent = new Intent(getActivity(), NoteAddActivity.class);
                intent.putExtra("mode", NoteAddActivity.MODE_ADD);
                intent.putExtra("cid", mCid);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity the receiver was registered on in
        // registerRefreshReceiver.
        getActivity().unregisterReceiver(mNoteReceiver);
    }
}
