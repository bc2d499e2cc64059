/*
 * Renders Group rows whose trailing icon depends on the mode: no icon, a check mark that follows
 * isSelected, or an edit icon that reports its row's position to a listener. The list passed in is
 * kept by reference, and changeMode or refreshData redraw it. checkItem toggles isSelected, and
 * getCheckGroups collects the ids of selected groups as JSON array text.
 */
package com.cyraren.baobao.personcontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.grouping.GroupActivity;
import com.cyraren.baobao.personcontact.model.Group;

import java.util.List;

import org.json.JSONArray;

public class GroupListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private List<Group> mDatas;
    private int mMode = GroupActivity.GROUP_MODE_CHOOSE;

    public GroupListAdapter(Context context,int mode) {
        this.mContext = context;
        mMode = mode;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself; later changes to it show after a notify.
     */
    public GroupListAdapter(Context context, List<Group> results,int mode) {
        this.mContext = context;
        mDatas = results;
        mMode = mode;
        mInflater = LayoutInflater.from(context);
    }

    public interface OnEditClickedListener{
        void onEditClicked(int position);
    }

    private OnEditClickedListener mOnEditClickedListener;

    public void setOnEditClickedListener(OnEditClickedListener l){
        mOnEditClickedListener = l;
    }

    public int getMode() {
        return mMode;
    }
    /**
     * Redraws at once so every row picks up the new mode's icons.
     */
    public void changeMode(int mode){
        mMode = mode;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so callers must read groups from their own list by
        // index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.adapter_group_list, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setView(position);
        return view;
    }

    class ViewHolder {
        ImageView mIvCheck;
        TextView mTvName;
        ImageView mIvEdit;
        public ViewHolder(View v){
            mIvCheck = (ImageView) v.findViewById(R.id.iv_check);
            mTvName = (TextView) v.findViewById(R.id.tv_name);
            mIvEdit = (ImageView) v.findViewById(R.id.iv_edit);
        }

        public void setView(final int position){
            Group group = mDatas.get(position);
            mTvName.setText(group.name);
            // 客户列表
            if (mMode == GroupActivity.GROUP_MODE_DEFAULT){
                mIvEdit.setVisibility(View.GONE);
                mIvCheck.setVisibility(View.GONE);
            // 群分类(选择分类，点击要染色)
            }else if (mMode == GroupActivity.GROUP_MODE_CHOOSE){
                mIvEdit.setVisibility(View.GONE);
                mIvCheck.setVisibility(View.VISIBLE);
                if (group.isSelected) {
                    mIvCheck.setImageResource(R.drawable.icon_check_sel);
                }else{
                    mIvCheck.setImageResource(R.drawable.icon_check_nor);
                }
            // 群分类(点击不染色，选中分类要编辑)
            }else if (mMode == GroupActivity.GROUP_MODE_EDIT){
                mIvCheck.setVisibility(View.GONE);
                // "全部" 为固定项不能编辑
                if (position == 0 || (group.isDefault != null && group.isDefault.equalsIgnoreCase("true"))){
                    mIvEdit.setVisibility(View.GONE);
                }else{
                    mIvEdit.setVisibility(View.VISIBLE);
                }
                // The listener is set again on each bind so that a recycled row reports its
                // current position, not the position it was first drawn at.
                mIvEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnEditClickedListener != null){
                            mOnEditClickedListener.onEditClicked(position);
                        }
                    }
                });
            }
        }
    }

    public void refreshData(List<Group> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Toggles isSelected in place; mDatas must be set and the position in range.
     */
    public void checkItem(int position) {
        mDatas.get(position).isSelected = !mDatas.get(position).isSelected;
        notifyDataSetChanged();
    }

    /**
     * Needs non-null mDatas and group ids. Selected groups with id "-1" are left out, and an empty
     * selection gives "[]" where ContactsListAdapter.getCheckIds gives an empty string.
     */
    public String getCheckGroups() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < mDatas.size(); i++) {

            if (mDatas.get(i).isSelected) {
                Group group = mDatas.get(i);
                if (!group.id.equalsIgnoreCase("-1")) {
                    array.put(mDatas.get(i).id);
                }
            }
        }
        return array.toString();
    }
}
