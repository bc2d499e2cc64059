package com.cyraren.baobao.personcontact.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.af.task.ILoadCallback;
import com.af.task.MyTask;
import com.af.utils.LogUtil;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsSync {
	private Context context;

	public ContactsSync(Context context) {
		this.context = context;
	}

	/**
	 * Contacts are matched by name plus number. Entries only on the phone are uploaded, and
	 * entries only on the server are added locally. A contact whose number differs between the two
	 * sides appears in both lists, so it is copied each way rather than updated.
	 */
	public void syncContacts(List<Contacts> LocalCts, List<Contacts> server) {
		Map<String, Contacts> mobileContacts = buildMap(LocalCts);
		Map<String, Contacts> serverContacts = buildMap(server);

		List<Contacts> mobileContactsDiferent = compareContacts(mobileContacts, serverContacts);
		List<Contacts> serverContactsDiferent = compareContacts(serverContacts, mobileContacts);
		syncToServer(mobileContactsDiferent, new MyRequestCallBack(context, false) {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				context.sendBroadcast(new Intent("refresh.customer.list.server"));
			}
		});
		syncToLocal(serverContactsDiferent);
	}

	public void syncToServer(List<Contacts> list) {
		syncToServer(list, null);
	}

	/**
	 * Does nothing when the list is null or empty, and the callback is then never called. The
	 * callback is called only on success.
	 */
	public void syncToServer(List<Contacts> list, final RequestCallBack<String> callBack) {
		if (list != null && list.size() > 0) {
			MainHandle.importContactsToServer(list, new MyRequestCallBack(context, true) {
				@Override
				public void onSuccess(final ResponseInfo<String> arg0) {
					super.onSuccess(arg0);
					LogUtil.d("Contacts", "导入成功");
					Toast.makeText(ContactsSync.this.context, "导入成功", Toast.LENGTH_LONG).show();
					if (callBack != null) {
						callBack.onSuccess(arg0);
					}
				}
			});
		}
	}

	private void syncToLocal(final List<Contacts> list) {

		// 将哪些存在于服务通讯录，而不存在本地通讯录的联系人加入到本地通讯录
		if (list != null && list.size() > 0) {
			new MyTask(context, new ILoadCallback() {
				@Override
				public Object run() {
					for (int i = 0; i < list.size(); i++) {
						ContactUtils.addContacts(ContactsSync.this.context, list.get(i));
					}
					return true;
				}

				@Override
				public void loadedCallback(Object obj) {
					// The count is the list size, not the number of inserts that succeeded, since
					// the results of addContacts are ignored.
					LogUtil.d("Contacts", "成功导入" + list.size() + "个联系人到本地通讯录");
				}
			}).execute(0);
		}

	}

	private List<Contacts> compareContacts(Map<String, Contacts> contact1, Map<String, Contacts> contact2) {
		List<Contacts> list = new ArrayList<Contacts>();
		for (String key : contact1.keySet()) {
			if (!contact2.containsKey(key)) {
				list.add(contact1.get(key));
			}
		}
		return list;
	}

	/**
	 * The key is "name,mobileNo". When two contacts share a key, the last one wins. A null field
	 * becomes the text "null" in the key.
	 */
	private Map<String, Contacts> buildMap(List<Contacts> cts) {
		Map<String, Contacts> map = new HashMap<String, Contacts>();
		if (cts == null || cts.size() <= 0) {
			return map;
		}
		for (Contacts c : cts) {
			String key = c.name + "," + c.mobileNo;
			map.put(key, c);
		}
		return map;
	}
}
