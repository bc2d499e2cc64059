/*
 * Feeds a list with insurance entries, one row per InsuranceManageItem in the list given at
 * construction. getView inflates or recycles a row, and the row's ViewHolder fills it with the
 * connecting lines, name, trading date, premium and reminder state. Tapping a row's edit icon
 * opens a bottom menu. "Edit" starts InsuranceEditActivity with the item itself. "Delete" only
 * sends a broadcast carrying the row position and customer id, so removing the item and refreshing
 * the list is left to whatever receives it.
 */
package com.cyraren.baobao.personcontact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.DeviceUtils;
import com.af.utils.MathUtil;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.customer.InsuranceEditActivity;
import com.cyraren.baobao.personcontact.model.InsuranceManageItem;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险列表页适配器
 */
public class InsuranceManageListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities and send broadcasts; it is also cast to Activity to
     * anchor the menu, so it has to be an Activity.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Kept by reference rather than copied, so the caller's later changes appear once the adapter
     * is notified.
     */
    private List<InsuranceManageItem> mDatas;
    private LayoutInflater mInflater;
    /**
     * Customer id passed unchanged into both the edit intent and the delete broadcast.
     */
    private String mCid;

    public InsuranceManageListAdapter(Context mContext, Activity mActivity, String mCid, List<InsuranceManageItem> mDatas) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mDatas = mDatas;
        this.mCid = mCid;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list yields an empty view rather than an exception.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when nothing can be recycled, and its ViewHolder is stored as the
        // tag so reused rows skip the findViewById lookups; setView still rebinds every field
        // because a recycled row shows its previous item.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_insurance_manage_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setView(position);
        return convertView;
    }

    /**
     * Holds one row's child views and binds them to a position; as an inner class it reads the
     * adapter's mDatas, mContext and mCid directly.
     */
    class ViewHolder {

        public View mLine_top;
        public View mLine_bottom;
        public TextView mTv_insurance_name;
        public ImageView mIv_edit;
        public TextView mTv_insurance_date;
        public TextView mTv_insurance_cost;
        public TextView mTv_is_noticed;
        public ImageView mIv_is_noticed;
        /**
         * Menu entries, built the first time this row opens its menu and reused after that.
         */
        private List<BottomSelectPopwindow.ChoiceItem> mChoiceItems;

        public ViewHolder(View view) {
            mLine_top = view.findViewById(R.id.line_top);
            mLine_bottom = view.findViewById(R.id.line_bottom);
            mTv_insurance_name = (TextView) view.findViewById(R.id.tv_insurance_name);
            mIv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            mTv_insurance_date = (TextView) view.findViewById(R.id.tv_insurance_date);
            mTv_insurance_cost = (TextView) view.findViewById(R.id.tv_insurance_cost);
            mTv_is_noticed = (TextView) view.findViewById(R.id.tv_is_noticed);
            mIv_is_noticed = (ImageView) view.findViewById(R.id.iv_is_noticed);
        }

        private void setView(final int position) {
            // The connecting lines are hidden at the ends of the list: with three items, position
            // 0 hides the top line, position 2 hides the bottom one and position 1 shows both; a
            // single item hides both.
            if (position == 0) {
                mLine_top.setVisibility(View.INVISIBLE);
            } else {
                mLine_top.setVisibility(View.VISIBLE);
            }
            if (position == getCount() - 1) {
                mLine_bottom.setVisibility(View.INVISIBLE);
            } else {
                mLine_bottom.setVisibility(View.VISIBLE);
            }
            final InsuranceManageItem entity = mDatas.get(position);
            mTv_insurance_name.setText(entity.name);
            mTv_insurance_date.setText(entity.getTradingTimeFormat());
            mTv_insurance_cost.setText(entity.premium);
            // Each bind installs a new listener over the recycled row's old one, so a tap acts on
            // the position now shown.
            mIv_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showMenuPopWindow(position);
                }
            });
            // remindTime is text parsed through MathUtil.stringToInt; 0 shows the normal icon with
            // "reminder not set", and a positive value shows the selected icon with "reminder
            // set".
            if (MathUtil.stringToInt(entity.remindTime) == 0) {
                mIv_is_noticed.setImageResource(R.drawable.icon_notice_nor);
                mTv_is_noticed.setText("未设置提醒");
            } else if (MathUtil.stringToInt(entity.remindTime) > 0) {
                mIv_is_noticed.setImageResource(R.drawable.icon_notice_sel);
                mTv_is_noticed.setText("已设置提醒");
            }
        }

        private void showMenuPopWindow(final int position) {
            if (mChoiceItems == null) {
                mChoiceItems = new ArrayList<>();
                // Ids 0 and 1 are the values the switch below handles; the edit entry is tinted
                // red.
                mChoiceItems.add(new BottomSelectPopwindow.ChoiceItem(0, "编辑", R.color.index_red));
                mChoiceItems.add(new BottomSelectPopwindow.ChoiceItem(1, "删除"));
            }

            final BottomSelectPopwindow popwindow = new BottomSelectPopwindow(mContext, mChoiceItems);
            popwindow.showCancelBtn(true);
            popwindow.setOnItemChoosedListener(new BottomSelectPopwindow.OnItemChoosedListener() {

                @Override
                public void onItemChoosed(int itemIndex) {
                    switch (itemIndex) {
                    case 0:
                        // 编辑
                        Intent itent = new Intent(mContext, InsuranceEditActivity.class);
                        // The whole item goes in as an extra, which requires its type to be
                        // Serializable or Parcelable.
                        itent.putExtra("mode", InsuranceEditActivity.MODE_EDIT);
                        itent.putExtra("cid", mCid);
                        itent.putExtra("insurance.item", mDatas.get(position));
                        mContext.startActivity(itent);

                        break;
                    case 1:
                        // 删除
                        Intent intent = new Intent("intent.action.delete.insurance.");
                        intent.putExtra("position", position);
                        intent.putExtra("mCid", mCid);
                        mContext.sendBroadcast(intent);

                        break;
                    default:
                        break;
                    }

                    // The menu closes after any choice, including an index the switch does not
                    // handle.
                    popwindow.dismiss();
                }
            });

            // Shown at the bottom of the Activity's content view, which is why mContext must be an
            // Activity.
            popwindow.showAtLocation(DeviceUtils.getContentView((Activity)mContext), Gravity.BOTTOM, 0, 0);
        }

    }
}
