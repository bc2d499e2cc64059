/*
 * Lists the registered share platforms, each with the same icon. Rows are built once in the
 * constructor from UmShareInfo.getPlatforms(), so platforms registered later appear only in a new
 * adapter.
 */
package com.cyraren.baobao.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.UmShareInfo;
import com.cyraren.baobao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享面板的平台列表
 */
public class ShareAdapter extends BaseAdapter {

	/**
	 * Each row is a map with "title" (the platform name) and "icon" (a drawable id). getView casts
	 * both back, so other value types would throw ClassCastException.
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private Activity activity;

	public ShareAdapter(Activity activity) {
		this.activity = activity;
		for (String platform : UmShareInfo.getPlatforms()) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", platform);
			item.put("icon", R.drawable.share_platform_icon);
			list.add(item);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row; both fields are set on every call, so nothing from the earlier
		// row remains.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_share_item, parent, false);
		}
		Map<String, Object> item = list.get(position);
		((ImageView) convertView.findViewById(R.id.iv_share_platform)).setImageResource((Integer) item.get("icon"));
		((TextView) convertView.findViewById(R.id.tv_share_platform)).setText((String) item.get("title"));
		return convertView;
	}
}
