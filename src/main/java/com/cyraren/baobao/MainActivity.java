/*
 * Hosts the main WebView screen, which first loads a push URL from the launching intent or else
 * the configured home page. Every navigation goes through CustomeWebClient, which also keeps the
 * title bar and the back and share icons in step with the page. URLs that WebApiHandler recognizes
 * become native calls, and the login call saves userId and sessionId before opening
 * MainTabActivity; other app pages load in place and outside pages open in a browser. The static
 * mainActivity, loadUrlOnUIThread and mHandler let other code drive the page. File uploads pass
 * from onShowFileChooser through the shared mUploadMessage to onActivityResult.
 */
package com.cyraren.baobao;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.af.service.NativeService;
import com.af.utils.APPUtils;
import com.af.utils.LogUtil;
import com.af.utils.PreferencesHelper;
import com.af.utils.UmShareInfo;
import com.cyraren.baobao.adapter.ShareAdapter;
import com.cyraren.baobao.personcontact.WebApiHandler;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.push.UmengPushUtil;
import com.cyraren.baobao.view.ConfirmDialog;
import com.cyraren.baobao.view.MyWebView;
import com.cyraren.baobao.view.ProgressHUD;
import com.cyraren.baobao.view.PromptDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * MainWebView Activity
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class MainActivity extends BaseActivity implements OnClickListener {

	// Scratch file in external storage that each picked image is copied into so its rotation can
	// be read; any earlier copy is deleted first.
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	// Request code for the picker started by chosePic; onActivityResult only converts results
	// carrying it.
	private static final int GALLERY = 1001;

	// Set in onCreate to the newest instance so other code can call loadUrl, loadUrlOnUIThread or
	// mHandler on it.
	public static MainActivity mainActivity = null;

	private LinearLayout ll_title = null;

	private MyWebView mainWeb = null;

	// Non-null only while the page came from a push intent; back handling then returns to the home
	// page once and clears it instead of offering to exit.
	private String push_url = null;

	private ImageView iv_back, iv_share;

	private ShareAdapter adapter;

	private TextView tv_title;

	private WebApiHandler webHandler;

	public ProgressHUD mProgressHUD;

	// The WebView's own User-Agent, kept so the suffix is always appended to this base and never
	// to an already extended string.
	String userAgent = "";

	// Built lazily on the first share tap and reused; any touch on the WebView dismisses it.
	private PopupWindow popWindow = null;

	private ConfirmDialog confirmDialog = null;
	
	public MyNetWorkReceiver myNetWorkReceiver = new MyNetWorkReceiver();

	// Rebuilds the User-Agent on every connectivity change, so pages see the current getHeaderAger
	// value; registered in initWeb and unregistered in onDestroy.
	public class MyNetWorkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String userAgent1 = userAgent + APPUtils.getHeaderAger();
			mainWeb.getSettings().setUserAgentString(userAgent1);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置应用不需要标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		mProgressHUD = APPUtils.createProgressDialog(this, "加载中...", true);
		UmengPushUtil.enable(this);
		UmShareInfo.addWXPlatform(this);
		UmShareInfo.configPlatforms(this);
		// initWeb must run first because it binds mainWeb and the title views that later code
		// uses, and it also starts the first page load.
		initWeb();
		initData();
	}

	private void initData() {
		webHandler = new WebApiHandler(mContext);
		webHandler.setCallback(new WebApiHandler.ICallback() {
			@Override
			public void callback(String api, String[] params) {
				LogUtil.d(TAG, "API:" + api);
				// Only goBaobaoTongHome is acted on, and it needs at least two params: params[0]
				// is stored as userId, params[1] as sessionId. Other API names are only logged.
				if (api.equals("goBaobaoTongHome")) {
					// handle login callback
					String userId = params[0];
					String sessionId = params[1];
					PreferencesHelper.putString("userId", userId);
					PreferencesHelper.putString("sessionId", sessionId);
					
					// Opens MainTabActivity on top without finishing this screen, so back returns
					// here.
					Intent intent = new Intent(mContext, MainTabActivity.class);
					startActivity(intent);
					
				}
			}
		});
	}
	
	private NativeService nativeService = null;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initWeb() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		mainWeb = (MyWebView) findViewById(R.id.main_webview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		tv_title = (TextView) findViewById(R.id.tv_title);
		nativeService = new NativeService(mContext);
		// Exposes NativeService to page JavaScript as nativeService, the same name given to
		// InjectedChromeClient in setWebViewConfig.
		mainWeb.addJavascriptInterface(nativeService, "nativeService");
		registerReceiver(myNetWorkReceiver, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		// 获取User-Agent
		userAgent = mainWeb.getSettings().getUserAgentString();
		// 向User-Agent字段后面，追加文字
		String userAgent1 = userAgent + APPUtils.getHeaderAger();
		mainWeb.getSettings().setUserAgentString(userAgent1);
		mainWeb.setCustomerView(iv_back, tv_title, iv_share);
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		setWebViewConfig(mainWeb);

		// A push_url extra is loaded first and remembered for back handling; otherwise the home
		// page from MainApp's config loads.
		Intent intent = getIntent();
		if (intent.hasExtra("push_url")) {
			push_url = intent.getStringExtra("push_url");
			mainWeb.loadUrl(push_url);
		} else {
			mainWeb.loadUrl(MainApp.mainApp.getConfigInfo().getHomePage());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		String url = mainWeb.getUrl();
		String indexUrl = "http://portal.app.example/proxy/index.html";
		// 如果方便的话，把这个封装到getUrl中
		if (!TextUtils.isEmpty(url) && url.equals(indexUrl)) {
			mainWeb.goBack();
		}

	}

	public void loadUrl(String url) {
		mainWeb.loadUrl(url);
	}
	
	// Lets callers on other threads load a page, since the WebView is touched only inside the
	// Runnable posted to the UI thread.
	public void loadUrlOnUIThread(final String url){
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				System.out.println(url);
				mainWeb.loadUrl(url);
			}
		});
	}

	public void setWebViewConfig(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebChromeClient(new InjectedChromeClient("nativeService",
				NativeService.class) {
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback,
					FileChooserParams params) {
				// Adapts the single-Uri callback to the Uri[] one the chooser expects: null passes
				// as null, a Uri as a one-element array. A second chooser before a result replaces
				// the pending callback.
				mUploadMessage = new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri uri) {
						callback.onReceiveValue(uri == null ? null : new Uri[] { uri });
					}
				};
				chosePic();
				// Returning true tells the WebView the app handles the chooser and will answer
				// through the callback.
				return true;
			}
		});

		webView.setWebViewClient(new CustomeWebClient());
		webView.setInitialScale(100);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// removeJavascriptInterface exists only from API level 11, hence the version check.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		webView.requestFocus();
		
		webView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				// Returning false lets the WebView still handle the touch that closed the popup.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String url = mainWeb.getUrl();
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

			// Steps back unless already on the home page; a pushed page with no useful history
			// goes home once, and only then does back ask to exit. Example: after a push launch,
			// the first back loads home and clears push_url, the next shows the dialog.
			if (mainWeb.canGoBack()
					&& !url.equals(MainApp.mainApp.getConfigInfo()
							.getHomePage())) {
				mainWeb.goBack();
				return true;
			} else if (push_url != null) {
				mainWeb.loadUrl(MainApp.mainApp.getConfigInfo().getHomePage());
				push_url = null;
				return true;
			}
			exitDialog();
			// The back key is always consumed, so the activity is never closed without the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitDialog() {
		// The first button dismisses and finishes the activity; the second only dismisses.
		new PromptDialog.Builder(this).setTitle("提示").setViewStyle(2)
				.setMessage("确认退出?")
				.setButton1("确定", new PromptDialog.OnClickListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						finish();

					}
				}).setButton2("取消", new PromptDialog.OnClickListener() {

					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();

					}
				}).show();
	}

	public void chosePic() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, GALLERY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myNetWorkReceiver);
	}

	private File tempFile;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are ignored unless an upload callback is pending; an OK result with another
		// request code leaves it pending.
		if (mUploadMessage != null) {
			if (resultCode == RESULT_OK) {
				if (requestCode == GALLERY) {
					// With no data the page still gets null, so its chooser is released.
					if (null == data) {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
						return;
					}
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					if (tempFile.exists()) {
						tempFile.delete();
					}
					// 选中的图片复制到临时文件，从中读取旋转角度
					try {
						// A failed copy is only printed, and processing goes on with whatever file
						// exists.
						APPUtils.copyStream(getContentResolver().openInputStream(data.getData()), new FileOutputStream(tempFile));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Uri uri;
					// Example: degree 90 decodes the copy at 500 by 500, rotates it, saves it and
					// sends that file's Uri; degree 0 sends the picker's own content Uri.
					int degree = APPUtils.getBitmapDegree(tempFile.getAbsolutePath());
					if (degree != 0) {
						Bitmap bitmap = APPUtils.getBitmapFromFile(tempFile, 500, 500);
						String filepath = APPUtils.saveBitmap2file(APPUtils.rotateBitmapByDegree(bitmap, degree));
						File file = new File(filepath);
						uri = Uri.fromFile(file);
					} else {
						uri = data.getData();
					}
					clearUploadFile(uri);
				}
			} else if (resultCode != RESULT_OK) {
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		}

	}

	private void clearUploadFile(Uri uri) {
		// Delivers once and clears the field, so later results cannot reuse the callback; a null
		// uri leaves it pending.
		if (mUploadMessage != null && uri != null) {
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		}
	}

	public void goBack() {
		mainWeb.goBack();
	}
	
	public void reloadBaobaoHome() {
		// Does nothing if initWeb has not yet bound the WebView.
		if (mainWeb == null) return;
		String homeUrl = MainApp.mainApp.getConfigInfo().getHomePage();
		// Appends the marker with the right separator: index.html becomes index.html?res=app and
		// page?a=1 becomes page?a=1&res=app.
		if (!homeUrl.contains("res=app")) {
			if (!homeUrl.contains("?")) {
				homeUrl += "?res=app";
			}
			else {
				homeUrl += "&res=app";
			}
		}
		
		mainWeb.loadUrl(homeUrl);

	}
	
	// Pending chooser callback shared by onShowFileChooser and onActivityResult; null when nothing
	// awaits a file.
	public ValueCallback<Uri> mUploadMessage;

	class CustomeWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			LogUtil.d("webview", "MainActivity-url:" + url);
			// indexOf greater than 0 finds app_nav=yes anywhere after the first character; only
			// such URLs show the title bar.
			if (url.indexOf("app_nav=yes") > 0) {
				ll_title.setVisibility(View.VISIBLE);
			} else {
				ll_title.setVisibility(View.GONE);
			}

			// Hidden again at the start of every navigation.
			iv_share.setVisibility(View.INVISIBLE);


			// Removing '#' lets hash-routed logout URLs match; the stored login keys are cleared
			// before the URL is routed.
			if (url.replace("#", "").contains("user/logout")) {
				PreferencesHelper.removeKey("userId");
				PreferencesHelper.removeKey("sessionId");
			}
	

			if (WebApiHandler.isWebApi(url)) {
				webHandler.handler(url);
			} else if (!WebApiHandler.isAppPage(url)) {
				// 其他网站的页面用浏览器打开，不暴露nativeService
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				if (!MainActivity.this.isFinishing()) {
					view.loadUrl(url);
				}
			}

			// Always true, so the WebView never follows a link itself; in-app pages load
			// explicitly, and not while the activity is finishing.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The title-bar rule is applied again here because pages loaded directly never pass
			// through shouldOverrideUrlLoading.
			if (url.indexOf("app_nav=yes") > 0) {
				ll_title.setVisibility(View.VISIBLE);
			} else {
				ll_title.setVisibility(View.GONE);
			}

			tv_title.setText(view.getTitle());

			// Same test onKeyDown uses, so the arrow shows exactly when back would step through
			// history.
			if (mainWeb.canGoBack()
					&& !url.equals(MainApp.mainApp.getConfigInfo()
							.getHomePage())) {
				iv_back.setVisibility(View.VISIBLE);
			} else {
				iv_back.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The back icon follows the back key's order: history, then exit when no push page, else
		// one return home.
		if (v == iv_share) {
			showShareInfo();
		} else if (v == iv_back) {
			String homeUrl = MainApp.mainApp.getConfigInfo().getHomePage();
			String url = mainWeb.getUrl();
			if (mainWeb.canGoBack() && !url.equals(homeUrl)) {
				mainWeb.goBack();
			} else if (push_url == null) {
				exitDialog();
			} else {
				mainWeb.loadUrl(MainApp.mainApp.getConfigInfo()
						.getHomePage());
				push_url = null;
			}
		}
	}

	@SuppressLint("InflateParams")
	public void showShareInfo() {
		// The first call builds the popup and adapter; later calls only show it again if it is
		// hidden.
		if (popWindow == null) {
			View contentView = getLayoutInflater().inflate(R.layout.share_popupwindow, null);
			Button btn_cancle = (Button) contentView.findViewById(R.id.btn_cancle);

			btn_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popWindow != null) {
						popWindow.dismiss();
					}
				}
			});

			LinearLayout ll_touch = (LinearLayout) contentView.findViewById(R.id.ll_touch);
			ll_touch.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press on the outer area closes the popup; returning false still lets the
					// touch through.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (popWindow != null && popWindow.isShowing()) {
							popWindow.dismiss();
						}
					}

					return false;
				}
			});

			popWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// A background drawable together with outside touchability lets taps outside the popup
			// dismiss it.
			ColorDrawable dw = new ColorDrawable(0x90000000);
			popWindow.setBackgroundDrawable(dw);
			popWindow.setOutsideTouchable(true);
			popWindow.setFocusable(true);
			popWindow.setTouchable(true);
			popWindow.setAnimationStyle(R.style.PopupAnimation);

			GridView gv_share = (GridView) contentView.findViewById(R.id.gv_share);

			gv_share.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked item's title picks the platform, passed with MainApp's share
					// info.
					UmShareInfo.UmShare(MainActivity.this,
							MainApp.mainApp.getShareInfo(), ""
									+ adapter.list.get(position).get("title"));
				}

			});
			adapter = new ShareAdapter(this);
			gv_share.setAdapter(adapter);
			popWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
		} else {
			if (!popWindow.isShowing()) {
				popWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
			}
		}
	}
	/**
	 * 订单支付成功后的提示
	 */
	
	public Handler mHandler = new Handler() {
		// Every message, whatever it holds, builds a fresh payment-success dialog; the Handler is
		// created at field setup, so it runs on the thread that built the activity.
		@Override
		public void handleMessage(Message msg) {
			confirmDialog = new ConfirmDialog(MainActivity.this);
			confirmDialog.createDi();
			confirmDialog.setMessage("订单支付成功");
			confirmDialog.setSureClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// Example: a template ending status?id={orderId} with orderId 123 loads
					// status?id=123.
					String url = MainApp.mainApp.getConfigInfo().getTradePayStatus().replace("{orderId}", MainApp.orderId);
					loadUrl(url);
				}
			});
			confirmDialog.setCancleClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// Cancelling the dialog returns to the configured home page instead of the
					// order status.
					String url = MainApp.mainApp.getConfigInfo().getHomePage();
					loadUrl(url);
				}
			});
			confirmDialog.show();
		}
	};
}
