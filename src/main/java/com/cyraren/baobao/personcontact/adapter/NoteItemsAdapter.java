/*
 * Feeds a list with a customer's notes, one row per NoteItem showing its creation hour, content
 * and location name. getView recycles rows through a ViewHolder stored as the view tag. The edit
 * icon opens a bottom menu. "Edit" starts NoteAddActivity in edit mode with the note and customer
 * id. "Delete" broadcasts the note's own index field with the customer id, leaving the actual
 * removal to whatever receives the broadcast.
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
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.customer.NoteAddActivity;
import com.cyraren.baobao.personcontact.model.NoteItem;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注列表页适配器
 */
public class NoteItemsAdapter extends BaseAdapter {

    private Context mContext;
    private List<NoteItem> mDatas;
    private LayoutInflater mInflater;
    /**
     * Customer id forwarded to the editor and the delete broadcast.
     */
    private String mCid;

    public NoteItemsAdapter(Context mContext, List<NoteItem> mDatas, String cid) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.mCid = cid;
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
        // Inflate only when no view is recycled; otherwise reuse the cached holder and rebind it
        // below.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_note_items, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setView(position);
        return convertView;
    }

    /**
     * Holds one row's child views; as an inner class it reads mDatas, mContext and mCid from the
     * adapter.
     */
    class ViewHolder {

        public TextView mTv_time;
        public TextView mTv_note_title;
        public TextView mTv_address;
        public ImageView mIv_edit;
        /**
         * Menu entries, created lazily on this row's first menu open and reused afterwards.
         */
        private List<BottomSelectPopwindow.ChoiceItem> mChoiceItems;

        public ViewHolder(View view) {

            mTv_time = (TextView) view.findViewById(R.id.tv_time);
            mTv_note_title = (TextView) view.findViewById(R.id.tv_note_title);
            mTv_address = (TextView) view.findViewById(R.id.tv_address);
            mIv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        }

        public void setView(final int position) {
            // The item is fetched by position, so position must be within the current list size.
            NoteItem item = mDatas.get(position);

            mTv_time.setText(item.createHour);
            mTv_note_title.setText(item.content);
            mTv_address.setText(item.locationName);
            // Replaced on every bind, so a recycled row's icon acts on the position currently
            // shown.
            mIv_edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showMenuPopWindow(position);
                }
            });
        }

        private void showMenuPopWindow(final int position) {
            if (mChoiceItems == null) {
                mChoiceItems = new ArrayList<>();
                // Ids 0 and 1 match the cases of the switch below.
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
                        Intent intent = new Intent(mContext, NoteAddActivity.class);
                        intent.putExtra("mode", NoteAddActivity.MODE_EDIT);
                        // The note itself is put in the intent, which requires it to be
                        // Serializable or Parcelable.
                        intent.putExtra("note.item", mDatas.get(position));
                        intent.putExtra("cid", mCid);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        Intent itent = new Intent("intent.action.delete.note.");
                        // Sends the note's index field rather than the row position, so the
                        // receiver can match the note by that value.
                        itent.putExtra("index", mDatas.get(position).index);
                        itent.putExtra("mCid", mCid);
                        mContext.sendBroadcast(itent);
                        break;
                    default:
                        break;
                    }

                    // Closes the menu whichever entry was picked.
                    popwindow.dismiss();
                }
            });

            // Anchored to the bottom of the Activity's content view, which requires mContext to be
            // an Activity.
            popwindow.showAtLocation(DeviceUtils.getContentView((Activity)mContext), Gravity.BOTTOM, 0, 0);
        }
    }

}
