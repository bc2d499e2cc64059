/*
 * Bridges the page's script to the app. Each public method is exposed to the WebView's JavaScript,
 * and because those calls arrive off the UI thread, each posts its work to the UI thread before it
 * touches views or shared state. changeView and showShareView work through the activity given to
 * the constructor and its main_webview view. goBack, loadUrl and payOrder go through the static
 * MainActivity.mainActivity. The share fields set here live on the one UmShareInfo that MainApp
 * hands out, so a later share uses whatever the page set last.
 */
package com.af.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.af.utils.UmShareInfo;
import com.cyraren.baobao.MainActivity;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.view.MyWebView;

/**
 * 页面通过 window.nativeService 调用的原生方法（在JS线程调用，转到UI线程执行）
 */
public class NativeService {

	/**
	 * Cast from the constructor's Context, so the service must be built with an Activity or the
	 * cast throws ClassCastException.
	 */
	private Activity activity;

	public NativeService(Context context) {
		this.activity = (Activity) context;
	}

	/** 设置原生标题栏的标题，并按当前页显示返回键 */
	@JavascriptInterface
	public void changeView(final String title) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The instanceof check also passes over a null lookup when the current layout has
				// no main_webview.
				View webView = activity.findViewById(R.id.main_webview);
				if (webView instanceof MyWebView) {
					((MyWebView) webView).changeView(title);
				}
			}
		});
	}

	/** 记下页面要分享的内容，并显示分享按钮 */
	@JavascriptInterface
	public void showShareView(final String title, final String desc, final String imgUrl, final String link) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Writes into the app-wide instance, not a copy, so these values stay until the
				// next call replaces them, and a null argument clears its field.
				UmShareInfo shareInfo = MainApp.mainApp.getShareInfo();
				shareInfo.setTitle(title);
				shareInfo.setDesc(desc);
				shareInfo.setImgUrl(imgUrl);
				shareInfo.setLink(link);
				View webView = activity.findViewById(R.id.main_webview);
				if (webView instanceof MyWebView) {
					((MyWebView) webView).showShareView();
				}
			}
		});
	}

	/** 主页面后退 */
	@JavascriptInterface
	public void goBack() {
		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mainActivity.goBack();
			}
		});
	}

	/** 主页面打开链接 */
	@JavascriptInterface
	public void loadUrl(String url) {
		// loadUrlOnUIThread does its own thread switch, so no Runnable is posted here.
		MainActivity.mainActivity.loadUrlOnUIThread(url);
	}

	/** 订单支付成功：记下订单号，由主页面提示并打开支付结果页 */
	@JavascriptInterface
	public void payOrder(final String orderId) {
		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set before empty message 0 is sent, so whatever handles that message can read
				// the id from MainApp.orderId.
				MainApp.orderId = orderId;
				MainActivity.mainActivity.mHandler.sendEmptyMessage(0);
			}
		});
	}
}
