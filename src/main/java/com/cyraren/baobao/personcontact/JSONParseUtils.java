/*
 * Provides static helpers for server JSON: reading single fields, deciding whether a response
 * succeeded, converting text to model beans with Gson, and turning arrays into Group, Contacts,
 * NoteItem and NoticeItem lists. Success means the response's "type" equals 1, and failures are
 * reported to the user with a Toast. The list parsers print a stack trace on a JSON error and
 * return the items parsed before the failure, or an empty list. The JSON string is reparsed on
 * every call to the string-based getters.
 */
package com.cyraren.baobao.personcontact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.Group;
import com.cyraren.baobao.personcontact.model.NoteItem;
import com.cyraren.baobao.personcontact.model.NoticeItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class JSONParseUtils {
	private static final String TAG = "JSONParseUtils";

	/**
	 * Returns "" both when the text is not valid JSON and when the key is missing, because
	 * optString gives "" for a missing key.
	 */
	public static String getString(String json, String key) {
		String s = "";
		try {
			JSONObject obj = new JSONObject(json);
			s = obj.optString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String getString(JSONObject jsonObj, String key) {
		String s = null;
		try {
			// If jsonObj is null, the NullPointerException is caught and null is returned. A
			// missing key still gives "".
			s = jsonObj.optString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Malformed JSON gives -1, but a missing or non-numeric key gives 0 from optInt, so the two
	 * results mean different failures.
	 */
	public static int getInt(String json, String key) {
		int i = -1;
		try {
			JSONObject obj = new JSONObject(json);
			i = obj.optInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}

	public static String getResponseMsg(JSONObject response) {
		return getString(response, "msg");
	}

	public static boolean isSuccessRequest(Context context, JSONObject response) {
		return isSuccessRequest(context, true, response);
	}

	/**
	 * Only "type" equal to 1 counts as success. A null response always shows a fixed network-error
	 * Toast, while a server failure shows the response's "msg" only when showErrorMsg is true. A
	 * response without "type" reads as 0 and fails.
	 */
	public static boolean isSuccessRequest(Context context,
			boolean showErrorMsg, JSONObject response) {
		boolean isSuccess = false;

		if (response == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
		} else if (response.optInt("type") != 1) {
			String msg = response.optString("msg");
			if (showErrorMsg)
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} else {
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Gson parse exceptions are not caught here, so malformed input reaches the caller.
	 */
	public static <T> T GsonToBean(String gsonString, Class<T> cls) {
		T t = null;
		Gson gson = new Gson();
		t = gson.fromJson(gsonString, cls);
		return t;
	}

	public static void putString(JSONObject obj, String key, String content) {
		try {
			// A JSONException is only printed, and obj is left without the entry.
			obj.put(key, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void putObject(JSONObject obj, String key, Object content) {
		try {
			obj.put(key, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a top-level array. Each element is turned back into text with getString and then
	 * mapped by Gson, and an error midway returns the groups parsed up to that point.
	 */
	public static List<Group> getGroupItems(String response) {
		List<Group> datas = new ArrayList<Group>();
		try {
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				datas.add(GsonToBean(array.getString(i), Group.class));
			}
			return datas;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * A null or empty array gives an empty list. A non-object element makes optJSONObject pass
	 * null to the Group constructor.
	 */
	public static List<Group> parseGroups(JSONArray array) {
		List<Group> groups = new ArrayList<Group>();
		if (array == null || array.length() <= 0) {
			return groups;
		} else {
			for (int i = 0; i < array.length(); i++) {
				groups.add(new Group(array.optJSONObject(i)));
			}
			return groups;
		}
	}

	/**
	 * Reads the "customers" array of the root object. Any exception, including one thrown by the
	 * Contacts constructor, returns the contacts built before it.
	 */
	public static List<Contacts> parseCustomers(String result) {
		List<Contacts> list = new ArrayList<Contacts>();
		try {
			JSONObject root = new JSONObject(result);
			JSONArray array = root.optJSONArray("customers");
			if (array == null || array.length() <= 0) {
				return list;
			} else {
				for (int i = 0; i < array.length(); i++) {
					list.add(new Contacts(array.optJSONObject(i)));
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
	}

	public static List<NoteItem> getNoteItems(String response) {
		List<NoteItem> datas = new ArrayList<NoteItem>();
		try {
			JSONObject root = new JSONObject(response);
			// getJSONArray throws when "customerNotes" is missing, so that case returns an empty
			// list.
			JSONArray array = root.getJSONArray("customerNotes");
			for (int i = 0; i < array.length(); i++) {
				datas.add(GsonToBean(array.getString(i), NoteItem.class));
			}
			return datas;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
	
	public static List<NoticeItem> parseFastivals(String response) {
		List<NoticeItem> datas = new ArrayList<NoticeItem>();
		try {
			JSONObject root = new JSONObject(response);
			// As in getNoteItems, a missing "festivals" key throws, and the method returns the
			// empty list.
			JSONArray array = root.getJSONArray("festivals");
			for (int i = 0; i < array.length(); i++) {
				datas.add(GsonToBean(array.getString(i), NoticeItem.class));
			}
			return datas;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
}
