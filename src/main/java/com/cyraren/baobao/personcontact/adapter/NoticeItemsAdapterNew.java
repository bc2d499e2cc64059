/*
 * Feeds a list that mixes two kinds of rows: NoticeItem entries showing a name and time, and
 * Contacts entries showing a name and a birthday countdown. Each row's ViewHolder remembers the
 * object it currently shows. A tap on the row's send text opens CommonWebActivity with a URL
 * chosen by that object's type. refreshData swaps in a new list and asks the list to redraw.
 */
package com.cyraren.baobao.personcontact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.CommonWebActivity;
import com.cyraren.baobao.personcontact.model.BaoTongConf;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.NoticeItem;

import java.util.List;

public class NoticeItemsAdapterNew extends BaseAdapter {

	private Context mContext;
	/**
	 * Each element is a NoticeItem or a Contacts; showData treats anything that is not a
	 * NoticeItem as a Contacts.
	 */
	private List<Object> mDatas;
	private LayoutInflater mInflater;

	public NoticeItemsAdapterNew(Context mContext, List<Object> mDatas) {
		this.mContext = mContext;
		this.mDatas = mDatas;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, there is no null check here, so callers must pass a valid position.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.adapter_notice_items_new, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.showData(mDatas.get(position));

		return convertView;
	}

	class ViewHolder implements View.OnClickListener {
		public ImageView imageview;
		public TextView nameTv;
		public TextView dateTv;
		public TextView sendHolpTv;

		public ViewHolder(View convertView) {
			imageview = (ImageView) convertView.findViewById(R.id.imageview);
			nameTv = (TextView) convertView.findViewById(R.id.name);
			dateTv = (TextView) convertView.findViewById(R.id.date);
			sendHolpTv = (TextView) convertView.findViewById(R.id.sendHopeTv);

			// The holder itself is the click listener, attached once per inflated row; it reads
			// curItem when tapped, so recycled rows need no new listener.
			sendHolpTv.setOnClickListener(this);
		}

		/**
		 * Replaced on each bind so that a tap uses the object currently shown in the row.
		 */
		Object curItem; // NoticeItem 或者 Contacts 对象

		public void showData(Object item) {
			curItem = item;
			if (item instanceof NoticeItem) {
				NoticeItem itemModel = (NoticeItem) item;
				imageview.setImageResource(R.drawable.icon_circle);
				nameTv.setText(itemModel.name);
				dateTv.setText(itemModel.getTime());
			} else {
				Contacts contacts = (Contacts) item;
				imageview.setImageResource(R.drawable.icon_cir_birthday);

				nameTv.setText(contacts.name);
				// The countdown is narrowed to int before it is formatted.
				dateTv.setText(getFormatDisplayRemindTip((int) contacts
						.nextBirthdayRemindDay()));
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CommonWebActivity.class);
			BaoTongConf conf = MainApp.mainApp.getConfigInfo().getBaotongConfig();
			String url = null;
			// A notice uses its own blessingUrl, or the configured blessing URL when that is null;
			// a contact always gets the configured birthday URL.
			if (curItem instanceof NoticeItem) {
				NoticeItem models = (NoticeItem) curItem;
				url = models.blessingUrl;
				if(url == null){
					url = conf.getBlessingUrl();
				}
			} else {
				url = conf.getBirthdayUrl();
			}
			
			intent.putExtra("url", url);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 格式化显示
	 * */
	public String getFormatDisplayRemindTip(int day) {
		// Days 0, 1 and 2 give "birthday today", "tomorrow" and "the day after tomorrow"; any
		// other value is printed as a count, so 5 gives "5天后".
		String result;
		if (day == 0) {
			result = "今天生日";
		} else if (day == 1) {
			result = "明天生日";
		} else if (day == 2) {
			result = "后天生日";
		} else {
			result = day + "天后";
		}
		return result;
	}

	public void refreshData(List<Object> mDatas) {
		// Replaces the list reference, then notifies so visible rows rebind against it.
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}
}
