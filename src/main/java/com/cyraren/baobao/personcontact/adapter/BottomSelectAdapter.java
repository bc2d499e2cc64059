/*
 * Adapter for BottomSelectPopwindow's choices. Each row is one inflated adapter_bottom_select view
 * showing a ChoiceItem's name in its textColor. The list is kept by reference, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.cyraren.baobao.personcontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyraren.baobao.R;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;

import java.util.List;

/**
 * One row per choice, its name in its colour resource.
 */
public class BottomSelectAdapter extends BaseAdapter {

    private Context mContext;
    private List<BottomSelectPopwindow.ChoiceItem> mDatas;

    public BottomSelectAdapter(Context context, List<BottomSelectPopwindow.ChoiceItem> datas) {
        this.mContext = context;
        this.mDatas = datas;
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
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bottom_select, parent, false);
        }
        BottomSelectPopwindow.ChoiceItem item = mDatas.get(position);
        // The layout's root must itself be a TextView, because the row view is cast directly.
        TextView tv = (TextView) convertView;
        tv.setText(item.name);
        // textColor holds a colour resource id, which is resolved to a colour on every bind.
        tv.setTextColor(mContext.getResources().getColor(item.textColor));
        return convertView;
    }
}
