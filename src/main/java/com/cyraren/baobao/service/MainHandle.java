/*
 * Wraps every network call the app makes to its backend as static methods that build a URL,
 * headers and a JSON body, then hand them to a single shared xUtils HttpUtils client. Endpoint
 * methods such as login, the customer, group, policy, note and festival calls only assemble the
 * path and a key/value map. They turn the map into a UTF-8 JSON StringEntity and pass the result
 * to one of four send methods. Each send method checks connectivity first, logs a readable form of
 * the request, then stamps the Authorization, Content-Type and appVersion headers before
 * dispatching asynchronously. The Authorization value is rebuilt on each request from the userId
 * and accessToken held in preferences, so those must be stored before authenticated calls are
 * made. Results arrive only through the caller's RequestCallBack.
 */
package com.cyraren.baobao.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.af.utils.APPUtils;
import com.af.utils.NetworkUtils;
import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.model.BaoTongConf;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @具体描述:网络请求入口
 *
 */
public class MainHandle {
	public static final String TAG = "MainHandle";
	/**
	 * One client is shared by all requests, so settings applied to it, such as the 5000 ms
	 * connection timeout passed here, affect every call.
	 */
	public static HttpUtils httpUtils = new HttpUtils(5000);

	/**
	 * Reads the configured REST host on every call, so a config change applies to the next
	 * request. Callers join paths to it by plain string concatenation with no separator added.
	 */
	public static String getBaotongRestApiHost() {
		BaoTongConf baoTongConf = MainApp.mainApp.getConfigInfo()
				.getBaotongConfig();
		return baoTongConf.getBaoTongRestApiHost();
	}

	/**
	 * @具体描述: 注册device_token，用于push
	 */
	public static void makeLabel() {
		// Uses the cached push token first. When it is empty, the registrar is polled with no
		// delay between tries: i runs 0 to 5, so at most six attempts. The first non-empty result
		// is kept both in the app and in preferences. If all six fail, the request below is still
		// sent with the empty token.
		String device_token = MainApp.mainApp.getDevice_token();
		int i = 0;
		while (TextUtils.isEmpty(device_token) && i <= 5) {
			device_token = UmengRegistrar.getRegistrationId(MainApp.mainApp);
			if (!TextUtils.isEmpty(device_token)) {
				MainApp.mainApp.setDevice_token(device_token);
				PreferencesHelper.putString("device_token", device_token);
				break;
			}
			i++;
		}
		RequestParams params = new RequestParams();
		// The parameter names here, including device_toke, are sent to the server exactly as
		// written.
		params.addQueryStringParameter("app_code", MainApp.mainApp
				.getShareInfo().getAppCode());
		params.addQueryStringParameter("device_toke", device_token);
		params.addQueryStringParameter("device_type", "android");
		params.addQueryStringParameter("user_uuid", MainApp.mainApp
				.getShareInfo().getUser_uuid());
		sendGetRequest(MainApp.mainApp.getConfigInfo().getAppPushUpload(),
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String ret = json.getString("ret");
							// Only the ret code "000000" counts as success. In that case the
							// current user_uuid is saved, and appending "" turns a null uuid into
							// the text "null". Any other code, a malformed body or a transport
							// failure leaves preferences unchanged.
							if ("000000".equals(ret)) {
								PreferencesHelper.putString("user_uuid", MainApp.mainApp
										.getShareInfo().getUser_uuid()+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * @具体描述:发送一个get请求
	 */
	public static void sendGetRequest(String url, RequestParams params,
			RequestCallBack<String> callBack) {
		// 判断网络是否正常
		if (isNetworkAvailable()) {
			// The logged string covers only the query parameters; headers and body are not
			// included. It is also handed to the callback as its request URL, so it must be built
			// before the callback is sent.
			String paramString = getParamsString(url, params, "get");
			Log.d(TAG, paramString);
			callBack.setRequestUrl(paramString);
			// Headers are added after logging, and they are always added, so a header the caller
			// put on params beforehand is set again here.
			params.addHeader("Authorization", getAuthorization());
			params.addHeader("Content-Type", "application/json");
			params.addHeader("appVersion",
					MainApp.mainApp.getVersionName());
			params.setContentType("application/json");
			// 设置不使用缓存
			HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
		}
	}

	/**
	 * Side effect: when offline, a long Toast is shown and false is returned. Toast.makeText needs
	 * a thread with a Looper, so this and the send methods that call it are meant for such a
	 * thread.
	 */
	public static boolean isNetworkAvailable() {
		boolean available = true;
		Context context = MainApp.mainApp;
		// When this check fails, the send methods return without calling the callback at all, so
		// callers waiting on onSuccess or onFailure get neither.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "请确认网络连接状态", Toast.LENGTH_LONG).show();
			available = false;
		}
		return available;
	}

	/**
	 * @具体描述:发送一个put请求
	 */
	public static void sendPutRequest(String url, RequestParams params,
			RequestCallBack<String> callBack) {
		// 判断网络是否正常
		if (isNetworkAvailable()) {
			// Same sequence as the GET path, except that the cache setting is left untouched for
			// PUT.
			String paramString = getParamsString(url, params, "PUT");
			Log.d(TAG, paramString);
			callBack.setRequestUrl(paramString);
			params.addHeader("Authorization", getAuthorization());
			params.addHeader("Content-Type", "application/json");
			params.addHeader("appVersion",
					MainApp.mainApp.getVersionName());
			params.setContentType("application/json");
			httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, callBack);
		}
	}

	public static void sendDeleteRequest(String url, RequestParams params,
			RequestCallBack<String> callBack) {
		// 判断网络是否正常
		if (isNetworkAvailable()) {
			// DELETE follows the PUT sequence. Any body the caller set is passed through
			// unchanged.
			String paramString = getParamsString(url, params, "DELETE");
			Log.d(TAG, paramString);
			callBack.setRequestUrl(paramString);
			params.addHeader("Authorization", getAuthorization());
			params.addHeader("Content-Type", "application/json");
			params.addHeader("appVersion",
					MainApp.mainApp.getVersionName());
			params.setContentType("application/json");
			httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, callBack);
		}
	}

	/**
	 * @具体描述:发送一个post请求
	 */
	public static void sendPostRequest(String url, RequestParams params,
			RequestCallBack<String> callBack) {
		// 判断网络是否正常
		if (isNetworkAvailable()) {
			String paramString = getParamsString(url, params, "post");
			Log.d(TAG, paramString);
			callBack.setRequestUrl(paramString);
			params.addHeader("Authorization", getAuthorization());
			params.addHeader("Content-Type", "application/json");
			params.addHeader("appVersion",
					MainApp.mainApp.getVersionName());
			params.setContentType("application/json");
			// 设置不使用缓存
			HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST,
					false);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
		}
	}

	/**
	 * 获取发送请求参数的url+
	 */
	public static String getParamsString(String url, RequestParams params,
			String method) {
		// Builds "METHOD:url?name=value&name=value" for logging only. For example, method "post",
		// url "u" and query params a=1, b=2 give "post:u?a=1&b=2". Values are not URL-encoded.
		// With null or no query params, the result is just "METHOD:url".
		StringBuffer sb = new StringBuffer();
		sb.append(method + ":");
		sb.append(url);
		if (null != params && null != params.getQueryStringParams()) {
			// 参数是否开始
			boolean isStart = false;
			for (NameValuePair bp : params.getQueryStringParams()) {
				// The flag makes sure "?" goes before the first pair and "&" before every later
				// one.
				if (!isStart) {
					isStart = true;
					sb.append("?");
					sb.append(bp.getName() + "=" + bp.getValue());
				} else {
					sb.append("&" + bp.getName() + "=" + bp.getValue());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * @具体描述:初始化参数（参数配置）
	 */
	public static void initConfiguationNew(RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		// These device headers are sent only on this call. sendPostRequest then adds the usual
		// Authorization, Content-Type and appVersion headers as well.
		params.addHeader("BbwApp", "android");
		params.addHeader("BbwAppVer", MainApp.mainApp.getVersionName());
		params.addHeader("NetworkType", APPUtils.getNetWorkType());
		params.addHeader("Access-Key", APPUtils.baseEncode(MainApp.mainApp
				.getConfigInfo().getAppAccessKey()));
		Map<String, String> paramsMap = new HashMap<String, String>();
		// appCode here is a fixed literal rather than the shared-info app code that makeLabel
		// sends.
		paramsMap.put("appCode", "mbaobao");
		paramsMap.put("deviceType", "android");
		paramsMap.put("appVersion", MainApp.mainApp.getVersionName());
		paramsMap.put("deviceName", Build.MODEL);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPostRequest("http://m2.service.example/api/appconfig", params,
				callBack);
	}

	/**
	 * 用户登录
	 */
	public static void login(String uid, String sessionId,
			RequestCallBack<String> callBack) {
		// Goes through sendPostRequest like every other call, so an Authorization header is built
		// from whatever userId and accessToken are already stored.
		String url = getBaotongRestApiHost() + "login";
		RequestParams params = new RequestParams();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("uid", uid);
		paramsMap.put("sessionId", sessionId);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPostRequest(url, params, callBack);
	}

	/**
	 * 刷新accesstoken
	 */
	public static void access_token(String grant_type, String refresh_token,
			RequestCallBack<String> callBack) {
		// Sends grant_type and refresh_token as a JSON body to the access_token endpoint. The
		// response is handled only by the caller's callback.
		String url = getBaotongRestApiHost() + "access_token";
		RequestParams params = new RequestParams();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("grant_type", grant_type);
		paramsMap.put("refresh_token", refresh_token);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPostRequest(url, params, callBack);
	}

	private static String getAuthorization() {
		// Joins the stored userId and accessToken with a colon and Base64-encodes the result. For
		// example, "7" and "abc" become the encoding of "7:abc". NO_WRAP keeps line breaks out of
		// the value so it can be used as a single header line.
		String uid = PreferencesHelper.getString("userId");
		String token = PreferencesHelper.getString("accessToken");
		byte[] encode = Base64.encode((uid + ":" + token).getBytes(),
				Base64.NO_WRAP);
		// Only the user id is logged; the token is left out of the log line.
		Log.d("MainHandle", "Authorization:" + uid);
		return new String(encode);
	}

	/**
	 * Many paths below put this stored id straight into the URL, so those calls depend on userId
	 * being set in preferences.
	 */
	public static String getUserId() {
		return PreferencesHelper.getString("userId");
	}

	/**
	 * Differs from getStringEntity in taking Object values, so JSONArray values such as id lists
	 * or contact arrays can be nested in the body.
	 */
	private static StringEntity getStringEntityObject(
			Map<String, Object> paramsMap) {
		Set<String> keySet = paramsMap.keySet();
		JSONObject obj = new JSONObject();
		for (String string : keySet) {
			JSONParseUtils.putObject(obj, string, paramsMap.get(string));
		}
		StringEntity entity = null;
		try {
			String json = obj.toString();
			// Returns null only if the UTF-8 charset is rejected. In that case the caller sets a
			// null body entity.
			entity = new StringEntity(json, "UTF-8");
			Log.d(TAG, "json:" + json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Every value is passed to JSONParseUtils.putString, so numbers arrive as JSON strings. An
	 * empty map gives "{}".
	 */
	private static StringEntity getStringEntity(
			Map<String, String> paramsMap) {
		Set<String> keySet = paramsMap.keySet();
		JSONObject obj = new JSONObject();
		for (String string : keySet) {
			JSONParseUtils.putString(obj, string, paramsMap.get(string));
		}
		StringEntity entity = null;
		try {
			String json = obj.toString();
			entity = new StringEntity(json, "UTF-8");
			Log.d(TAG, "json:" + json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 新增联系人
	 */
	public static void customer(StringEntity entity,
			RequestCallBack<String> callBack) {
		// Expects the caller to have already built the customer JSON entity; this method only
		// chooses the path and the verb.
		String url = getBaotongRestApiHost() + getUserId() + "/customer";
		RequestParams params = new RequestParams();
		params.setBodyEntity(entity);
		sendPostRequest(url, params, callBack);
	}

	/**
	 * 联系人列表获取
	 */
	public static void customers(RequestCallBack<String> callBack) {
		// Lists the customers of the user whose id is stored in preferences.
		String url = getBaotongRestApiHost() + getUserId() + "/customers";
		RequestParams params = new RequestParams();
		sendGetRequest(url, params, callBack);
	}

	/**
	 * 添加分组
	 */
	public static void groups(String uid, String groupName,
			RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + getUserId() + "/groups";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		// Only groupName goes in the body; the target user comes from the stored id in the path.
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("groupName", groupName);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPostRequest(url, params, callBack);
	}

	/**
	 * 修改分组
	 */
	public static void groups(String ownerId, String gid, String groupName,
			RequestCallBack<String> callBack) {
		// The owner id comes from the caller here, not from preferences, so a group can be renamed
		// under any owner id passed in.
		String url = getBaotongRestApiHost() + ownerId + "/groups/" + gid;
		RequestParams params = new RequestParams();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("groupName", groupName);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPutRequest(url, params, callBack);
	}

	public static void deleteGroups(String gid,
			MyRequestCallBack callBack) {
		// Builds the group path from the stored user id and the group id, and sends a DELETE with
		// no body.
		String url = getBaotongRestApiHost() + getUserId() + "/groups/" + gid;
		RequestParams params = new RequestParams();
		sendDeleteRequest(url, params, callBack);
	}

	/**
	 * 获取获取分组的列表
	 */
	public static void groups(RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + getUserId() + "/groups";
		RequestParams params = new RequestParams();
		sendGetRequest(url, params, callBack);
	}

	/**
	 * 获取联系人详情
	 */
	public static void customers(String ownerId, String cid,
			RequestCallBack<String> callBack) {
		// Looks up one customer under the given owner id with a GET request.
		String url = getBaotongRestApiHost() + ownerId + "/customers/" + cid;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		sendGetRequest(url, params, callBack);
	}

	/**
	 * 上传联系人
	 */
	public static void uploadCustomers(String cid, StringEntity setEntity,
			RequestCallBack<String> callBack) {
		// Replaces the customer with a PUT under the stored user's path, using the entity the
		// caller built.
		String url = getBaotongRestApiHost() + getUserId() + "/customers/"
				+ cid;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		params.setBodyEntity(setEntity);
		sendPutRequest(url, params, callBack);
	}

	/**
	 * 添加保险
	 */
	public static void addInsurance(String cid, String name,
			String tradingTime, String premium, String remindTime,
			RequestCallBack<String> callBack) {
		// Policies are addressed by customer id alone, with no user id segment. All four fields
		// are sent as strings in the body.
		String url = getBaotongRestApiHost() + "/customers/" + cid + "/ipolicys";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("name", name);
		paramsMap.put("tradingTime", tradingTime);
		paramsMap.put("premium", premium);
		paramsMap.put("remindTime", remindTime);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPostRequest(url, params, callBack);
	}

	/**
	 * 上传保险
	 */
	public static void uploadInsurance(String cid, String ipId, String name,
			String tradingTime, String premium, String remindTime,
			RequestCallBack<String> callBack) {
		// Sends the same four fields as addInsurance, but as a PUT to the policy's own id.
		String url = getBaotongRestApiHost() + "/customers/" + cid
				+ "/ipolicys/" + ipId;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("name", name);
		paramsMap.put("tradingTime", tradingTime);
		paramsMap.put("premium", premium);
		paramsMap.put("remindTime", remindTime);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPutRequest(url, params, callBack);
	}

	/**
	 * 删除保险
	 */
	public static void deleteInsurance(String cid, String ipId,
			RequestCallBack<String> callBack) {
		// Sends a DELETE with no body to the policy path.
		String url = getBaotongRestApiHost() + "/customers/" + cid
				+ "/ipolicys/" + ipId;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		sendDeleteRequest(url, params, callBack);
	}

	/**
	 * 获取所有保险
	 */
	public static void loadAllInsurances(String cid,
			RequestCallBack<String> callBack) {
		// Fetches every policy stored for the customer with a GET request.
		String url = getBaotongRestApiHost() + "/customers/" + cid
				+ "/ipolicys";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		sendGetRequest(url, params, callBack);
	}

	/**
	 * 添加便签
	 */
	public static void addNote(String cid, String content, String latitude,
			String longitude, String locationName,
			RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + "/customers/" + cid + "/notes";
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("content", content);
		// Null coordinates become "0" and a null location name becomes "", so the body always
		// carries all four keys. A note without a location is therefore sent as latitude "0",
		// longitude "0".
		paramsMap.put("latitude", latitude == null ? "0" : latitude);
		paramsMap.put("longitude", longitude == null ? "0" : longitude);
		paramsMap.put("locationName", locationName == null ? "" : locationName);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPostRequest(url, params, callBack);
	}

	/**
	 * 上传便签
	 */
	public static void uploadNote(String cid, String ipId, String content,
			String latitude, String longitude, String locationName,
			RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + "/customers/" + cid + "/notes/"
				+ ipId;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("content", content);
		// Uses the same null defaults as addNote, so an update without a location also writes "0"
		// and "".
		paramsMap.put("latitude", latitude == null ? "0" : latitude);
		paramsMap.put("longitude", longitude == null ? "0" : longitude);
		paramsMap.put("locationName", locationName == null ? "" : locationName);
		params.setBodyEntity(getStringEntity(paramsMap));
		sendPutRequest(url, params, callBack);
	}

	/**
	 * 删除便签
	 */
	public static void deleteNote(String cid, String ipId,
			RequestCallBack<String> callBack) {
		// Sends a DELETE with no body to the note path.
		String url = getBaotongRestApiHost() + "/customers/" + cid + "/notes/"
				+ ipId;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", getAuthorization());
		sendDeleteRequest(url, params, callBack);
	}

	/**
	 * 获取所有便签
	 */
	public static void loadAllNotes(String cid,
			RequestCallBack<String> callBack) {
		// Unlike the other note calls, this one adds no Authorization header itself; it relies on
		// the one sendGetRequest adds.
		String url = getBaotongRestApiHost() + "/customers/" + cid + "/notes";
		RequestParams params = new RequestParams();
		sendGetRequest(url, params, callBack);
	}

	/**
	 * 删除联系人
	 */
	public static void deleteCustomer(String ownerId, String cid,
			RequestCallBack<String> callBack) {
		// Like the customer detail lookup, the owner id in the path comes from the caller.
		String url = getBaotongRestApiHost() + ownerId + "/customers/" + cid;
		RequestParams params = new RequestParams();
		sendDeleteRequest(url, params, callBack);
	}

	/**
	 * 修改联系人分组
	 */
	public static void updateGroup(String groupIds, String customerIds,
			RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + getUserId() + "/customers"
				+ "/group";
		JSONArray arrayGids = null;
		JSONArray arrayCids = null;
		try {
			// Both arguments must be JSON array text, for example "[1,2]". If groupIds fails to
			// parse, the exception skips the second parse, so both arrays stay null and are put
			// into the body map as null.
			arrayGids = new JSONArray(groupIds);
			arrayCids = new JSONArray(customerIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("groupIds", arrayGids);
		paramsMap.put("customerIds", arrayCids);
		// The Object-valued builder is needed so the arrays nest in the body as arrays and not as
		// strings.
		params.setBodyEntity(getStringEntityObject(paramsMap));
		sendPutRequest(url, params, callBack);
	}

	/**
	 * 修改联系人分组
	 */
	public static void updateGroupPost(String groupIds, String customerIds,
			RequestCallBack<String> callBack) {
		// Builds the same body and path as updateGroup; only the HTTP verb differs, POST instead
		// of PUT.
		String url = getBaotongRestApiHost() + getUserId() + "/customers"
				+ "/group";
		JSONArray arrayGids = null;
		JSONArray arrayCids = null;
		try {
			arrayGids = new JSONArray(groupIds);
			arrayCids = new JSONArray(customerIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("groupIds", arrayGids);
		paramsMap.put("customerIds", arrayCids);
		params.setBodyEntity(getStringEntityObject(paramsMap));
		sendPostRequest(url, params, callBack);
	}

	/**
	 * 法定节假日
	 */
	public static void festivals(RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + "festivals";
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The empty map becomes the body "{}" attached to a GET request.
		params.setBodyEntity(getStringEntityObject(paramsMap));
		sendGetRequest(url, params, callBack);
	}

	/**
	 * 获取节假日设置
	 */
	public static void getSetting(RequestCallBack<String> callBack) {
		// Reads the birthday-reminder setting stored for the current user.
		String url = getBaotongRestApiHost() + "festival/" + getUserId()
				+ "/setting";
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		params.setBodyEntity(getStringEntityObject(paramsMap));
		sendGetRequest(url, params, callBack);
	}

	/**
	 * 修改节日设置
	 */
	public static void updateSetting(String aid, int alarmBirthdayDays,
			RequestCallBack<String> callBack) {
		// The path uses the caller's aid, whereas addSetting uses the stored user id.
		String url = getBaotongRestApiHost() + "festival/" + aid + "/setting";
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The int is sent as text, so 3 appears in the JSON as "3".
		paramsMap.put("alarmBirthdayDays", alarmBirthdayDays + "");
		params.setBodyEntity(getStringEntityObject(paramsMap));
		sendPutRequest(url, params, callBack);
	}

	/**
	 * 新增节日设置
	 */
	public static void addSetting(int alarmBirthdayDays,
			RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + "festival/" + getUserId()
				+ "/setting";
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// Creates the setting with a POST to the same path getSetting reads from.
		paramsMap.put("alarmBirthdayDays", alarmBirthdayDays + "");

		params.setBodyEntity(getStringEntityObject(paramsMap));
		sendPostRequest(url, params, callBack);
	}

	/**
	 * 批量导入联系人
	 */
	public static void importContactsToServer(List<Contacts> list,
			RequestCallBack<String> callBack) {
		String url = getBaotongRestApiHost() + getUserId() + "/customers";
		JSONArray importCustomers = new JSONArray();
		// Each contact is turned into its own JSON object, and all of them are sent under the
		// single key importCustomers. An empty list still sends an empty array.
		for (int i = 0; i < list.size(); i++) {
			importCustomers.put(list.get(i).toJSONObject());
		}
		RequestParams params = new RequestParams();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("importCustomers", importCustomers);
		params.setBodyEntity(getStringEntityObject(paramsMap));
		// Uses PUT on the same customers path that customers() reads with GET.
		sendPutRequest(url, params, callBack);
	}
}
