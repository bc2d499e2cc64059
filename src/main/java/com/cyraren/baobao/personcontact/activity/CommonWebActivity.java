/*
 * Shows a web page whose address comes in the intent. The app's header string is appended to the
 * WebView's user agent and applied again on every connectivity-change broadcast. Link taps never
 * navigate on their own: web-API links go to WebApiHandler, links outside the app's pages open in
 * an external browser, and app pages load in place. The WebApiHandler callback closes the screen
 * for the back and home actions. The nativeService JavaScript bridge is added only when the
 * starting address is an app page. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.cyraren.baobao.personcontact.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.af.service.NativeService;
import com.af.utils.APPUtils;
import com.af.utils.LogUtil;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.WebApiHandler;
import com.cyraren.baobao.personcontact.common.BaseActivity;

@SuppressLint("JavascriptInterface")
public class CommonWebActivity extends BaseActivity {
    private WebView webView;
    private WebApiHandler webHandler;
    private String url;
    public static final String URL = "url";
    String userAgent = "";
    /**
     * Created with the activity so that the same instance is both registered in onCreate and
     * unregistered in onDestroy.
     */
    public MyNetWorkReceiver myNetWorkReceiver = new MyNetWorkReceiver();

    public class MyNetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds from the saved base agent rather than the current string, so repeated
            // broadcasts do not stack the suffix.
            String value = userAgent + APPUtils.getHeaderAger();
            webView.getSettings().setUserAgentString(value);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitle("");
        url = getStringExtra(URL);
        setWebViewConfig();
        initData();
        // Registered last, after setWebViewConfig has assigned webView, which onReceive uses.
        registerReceiver(myNetWorkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @SuppressLint({"SetJavaScriptEnabled", "SetJavaScriptEnabled"})
    public void setWebViewConfig() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // 保存原始 UA，网络变化时在此基础上重新拼接
        userAgent = webView.getSettings().getUserAgentString();
        String value = userAgent + APPUtils.getHeaderAger();
        webSettings.setUserAgentString(value);
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSettings.setUseWideViewPort(true); // 设置是否支持viewport
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true); // 设置是否支持变焦
        webSettings.setBuiltInZoomControls(true); // 设置缩放按钮
        // Registers the chrome client under nativeService, the same name the interface below uses.
        webView.setWebChromeClient(new InjectedChromeClient("nativeService", NativeService.class));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("webview", "CommonWebActivity-onPageFinished:" + url);
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);
            }

            @SuppressLint("DefaultLocale")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("webview", "CommonWebActivity-shouldOverrideUrlLoading:" + url);
                if (WebApiHandler.isWebApi(url)) {
                    webHandler.handler(url);
                } else if (!WebApiHandler.isAppPage(url)) {
                    // 其他网站的页面用浏览器打开，不暴露nativeService
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
                // Returning true for every link means the WebView never follows one by itself; app
                // pages reach the view only through the loadUrl call above.
                return true;
            }
        });

        // 100 sets the initial zoom to 100 percent.
        webView.setInitialScale(100);

        // removeJavascriptInterface exists only from Honeycomb on, hence the version check; it
        // drops an interface the platform WebView may register under that name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // 获取触摸焦点
        webView.requestFocus();
        NativeService service = new NativeService(mContext);
        // 只有应用自己的页面能调用nativeService
        if (WebApiHandler.isAppPage(url)) {
            webView.addJavascriptInterface(service, "nativeService");
        }

        // With no address nothing is loaded, and the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        String userAgent = webView.getSettings().getUserAgentString();
        String value = userAgent + APPUtils.getHeaderAger();
        webSettings.setUserAgentString(value);
        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setBlockNetworkImage(false); // 开始加载图片。
        webSettings.setBlockNetworkLoads(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setUseWideViewPort(true); // 设置是否支持viewport
        webSettings.setSupportZoom(true); // 设置是否支持变焦
        webSettings.setBuiltInZoomControls(true); // 设置缩放按钮
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        // 把背景设置成透明的
        webView.setBackgroundResource(R.color.transparent);
        webView.getBackground().setAlpha(0);
        webView.setVisibility(View.INVISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("webview", "CommonWebActivity-onPageFinished:" + url);
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("webview", "CommonWebActivity-shouldOverrideUrlLoading:" + url);
                if (WebApiHandler.isWebApi(url)) {
                    webHandler.handler(url);
                } else if (!WebApiHandler.isAppPage(url)) {
                    // 其他网站的页面用浏览器打开，不暴露nativeService
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        NativeService service = new NativeService(mContext);
        // 只有应用自己的页面能调用nativeService
        if (WebApiHandler.isAppPage(url)) {
            webView.addJavascriptInterface(service, "nativeService");
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initData() {
        webHandler = new WebApiHandler(mContext);
        webHandler.setCallback(new WebApiHandler.ICallback() {
            @Override
            public void callback(String api, String[] params) {
                LogUtil.d(TAG, "API:" + api);
                // Only these two action names cause anything here, and both close the screen;
                // other names are only logged.
                if (api.equals("navGoBack") || api.equals("goBaobaoHome")) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(myNetWorkReceiver);
    }
}
