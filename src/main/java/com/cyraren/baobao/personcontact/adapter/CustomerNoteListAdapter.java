/*
 * Shows customer notes grouped by day in a ListView. Each row is one CustomerNoteItem, and that
 * day's notes go to a NoteItemsAdapter set on the row's inner list. The caller's list is read on
 * every getCount and getView, and mCid is passed unchanged to each inner adapter.
 */
package com.cyraren.baobao.personcontact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.model.CustomerNoteItem;

import java.util.List;

/**
 * One row per day: the date and weekday, then that day's notes in a full-height list.
 */
public class CustomerNoteListAdapter extends BaseAdapter {

    private Activity mContext;
    private List<CustomerNoteItem> mDatas;
    /**
     * Passed to every NoteItemsAdapter this adapter creates; it is not read here.
     */
    private String mCid;

    /**
     * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
     */
    public CustomerNoteListAdapter(Activity context, List<CustomerNoteItem> datas, String cid) {
        this.mContext = context;
        this.mDatas = datas;
        this.mCid = cid;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the note data, so they change when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every view below is set again so it never keeps the
        // previous day's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_customer_note_list, parent, false);
        }
        CustomerNoteItem item = mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(item.date);
        ((TextView) convertView.findViewById(R.id.tv_week)).setText(item.weekDay);
        ListView listView = (ListView) convertView.findViewById(R.id.listview_notes);
        // A new inner adapter is built on every bind, so a recycled row's inner list shows this
        // day's notes rather than the ones it was last bound to.
        listView.setAdapter(new NoteItemsAdapter(mContext, item.mNoteItems, mCid));
        return convertView;
    }
}
