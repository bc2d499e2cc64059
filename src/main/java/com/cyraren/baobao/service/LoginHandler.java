/*
 * Runs a two-step sign-in: a login request with the stored user id and session id, then an
 * access-token request that uses the refresh token from the first response. Only the second
 * response's fields reach the caller. Its user id and access token are saved to preferences before
 * the listener is called. If either step fails, a long toast is shown instead and the listener is
 * not called.
 */
package com.cyraren.baobao.service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.af.utils.MathUtil;
import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class LoginHandler {

	private Context context;

	public interface ILoginSuccess {
		void onSuccess(final String userId, String refreshToken, long expiration,
				String access_token);
	}

	/**
	 * Each login call sets this, and it is read only when the token step succeeds. A later login
	 * call made before an earlier chain finishes therefore makes that earlier chain notify the
	 * newer listener.
	 */
	private ILoginSuccess callback;

	private String userId;
	private String sessionId;

	public LoginHandler(Context context, String userId, String sessionId) {
		this.context = context;
		this.userId = userId;
		this.sessionId = sessionId;
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public void login(ILoginSuccess callback) {
		this.callback = callback;
		MainHandle.login(userId, sessionId, new MyRequestCallBack(context,
				false) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String response_string = responseInfo.result;

				String userId = JSONParseUtils
						.getString(response_string, "userId");
				String refresh_token = JSONParseUtils.getString(
						response_string, "refresh_token");
				String expiration_string = JSONParseUtils.getString(
						response_string, "expiration");
				long expiration = MathUtil.stringToLong(expiration_string);

				// the refresh token is passed as both grant type and token
				access_token(refresh_token, refresh_token);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Shows the message the request callback supplies, whereas the token step shows a
				// fixed message.
				showToast(msg);
			}
		});
	}

	private void access_token(final String grant_type,
			final String refresh_token) {
		MainHandle.access_token(grant_type, refresh_token,
				new MyRequestCallBack(context, false) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						Log.d("blue", "access_token response received");
						String response_string = responseInfo.result;
						String userId = JSONParseUtils.getString(
								response_string, "userId");
						String refresh_token = JSONParseUtils.getString(
								response_string, "refresh_token");
						String expiration_string = JSONParseUtils.getString(
								response_string, "expiration");
						long expiration = MathUtil
								.stringToLong(expiration_string);

						String access_token = JSONParseUtils.getString(
								response_string, "access_token");
						// Saved before the listener runs, so code it triggers can read the new
						// user id and token from preferences.
						PreferencesHelper.putString("userId", userId);
						PreferencesHelper.putString("accessToken",
								access_token);
						// Login may be called with null, in which case the tokens are only saved.
						if (callback != null) {
							callback.onSuccess(userId, refresh_token,
									expiration, access_token);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("请求失败");
					}
				});
	}
}
