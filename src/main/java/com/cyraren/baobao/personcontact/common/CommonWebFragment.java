/*
 * Hosts a WebView tab that loads the URL given through setUrl and bridges the page to native code.
 * onActivityCreated runs setWebViewConfig, which configures the WebView, exposes a NativeService
 * object to page scripts and loads the URL, and then initData, which builds the WebApiHandler that
 * the WebViewClient calls. Link clicks are split three ways: web API links go to that handler,
 * links outside the app open in an external browser, and app pages load in place while
 * handleUrl2ShowTable shows or hides the host's bottom tab. The handler's callback switches on the
 * API name to store the user id, switch tabs, open group contacts, broadcast a refresh or share.
 */
package com.cyraren.baobao.personcontact.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.af.service.NativeService;
import com.af.utils.APPUtils;
import com.af.utils.LogUtil;
import com.af.utils.PreferencesHelper;
import com.af.utils.UmShareInfo;
import com.cyraren.baobao.MainActivity;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.adapter.ShareAdapter;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.WebApiHandler;
import com.cyraren.baobao.personcontact.activity.CommonWebActivity;
import com.cyraren.baobao.personcontact.activity.GroupContactsActivity;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.model.BaoTongConf;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * The lint suppression covers the addJavascriptInterface calls below, which expose NativeService
 * under the name nativeService.
 */
@SuppressLint("JavascriptInterface")
public class CommonWebFragment extends BaseFragment {
    /**
     * Read only once, by setWebViewConfig during onActivityCreated, so setUrl must be called
     * before then. A null or empty value means no page is loaded. onBackPress logs it as the home
     * URL.
     */
    private String url;
    /**
     * Filled by ViewUtils.inject in onCreateView, then looked up again by id in setWebViewConfig.
     */
    @ViewInject(R.id.webview)
    private WebView webView;
    /**
     * Built on the first share to all platforms and reused afterwards.
     */
    private PopupWindow popWindow = null;
    /**
     * Created together with popWindow; the grid click listener reads platform titles from its
     * list.
     */
    private ShareAdapter adapter;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_tab_webview, null);
        // Binds @ViewInject fields such as webView to views in the inflated layout.
        ViewUtils.inject(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWebViewConfig();
        initData();
    }

    /**
     * Called by the host on back. It steps back in history, and if the resulting URL contains
     * index.html it steps back once more. It then updates tab visibility for the URL it ended on.
     */
    public void onBackPress() {
        webView.goBack();
        String url = this.webView.getUrl();
        // 如果返回的是index.html，则多返回一次
        if (url.contains("index.html")) {
            this.webView.goBack();
            url = this.webView.getUrl();
        }
        LogUtil.d("webview", "onBackPress:" + url);
        LogUtil.d("webview", "onBack Home:" + this.url);
        this.handleUrl2ShowTable(url);
    }

    /**
     * The user agent is the WebView default with APPUtils.getHeaderAger() appended. JavaScript, a
     * wide viewport, UTF-8 as the default encoding and built-in zoom are enabled before the
     * clients are set.
     */
    public void setWebViewConfig() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        String ua = webView.getSettings().getUserAgentString();

        String newUa = ua + APPUtils.getHeaderAger();
        webSettings.setUserAgentString(newUa); // 设置userAgent

        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本

        webSettings.setUseWideViewPort(true); // 设置一个超大的view，缩放手机可以看到

        webSettings.setDefaultTextEncodingName("utf-8"); // 设置编码

        webSettings.setSupportZoom(true);// 设置可以缩放

        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        // Uses the same name and NativeService class as the addJavascriptInterface call below.
        webView.setWebChromeClient(new InjectedChromeClient("nativeService", NativeService.class));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("webview", "commonwebfragment-url:" + url);
                super.onPageFinished(view, url);
                // Shows the WebView after every finished load. In this setup it is never hidden
                // first, unlike in initView.
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebApiHandler.isWebApi(url)) {
                    // webHandler is assigned in initData, which onActivityCreated calls right
                    // after setWebViewConfig.
                    webHandler.handler(url);
                } else if (!WebApiHandler.isAppPage(url)) {
                    // 其他网站的页面用浏览器打开，不暴露nativeService
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    handleUrl2ShowTable(url);
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Pages start at 100 percent scale.
        webView.setInitialScale(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // removeJavascriptInterface exists only from API 11, hence the version check.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        webView.requestFocus();

        // Gets the host context and is reachable from page scripts as nativeService.
        NativeService nativeService = new NativeService(mContext);
        webView.addJavascriptInterface(nativeService, "nativeService");

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    /**
     * An alternative setup. It also disables the cache, renders in software, makes the background
     * transparent and keeps the WebView invisible until onPageFinished. Its link routing adds one
     * case ahead of the external-browser check: video URLs open in a new CommonWebActivity, with
     * the link passed in the url extra.
     */
    private void initView() {
        WebSettings webSettings = webView.getSettings();

        String ua = webView.getSettings().getUserAgentString();

        String newUa = ua + APPUtils.getHeaderAger();
        webSettings.setUserAgentString(newUa); // 设置userAgent

        webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 使用软件渲染

        webSettings.setUseWideViewPort(true); // 设置一个超大的view，缩放手机可以看到
        webSettings.setSupportZoom(true);// 设置支持缩放
        webSettings.setBuiltInZoomControls(true); // 初始化shi显示缩放按钮
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE); // 设置默认缩放密度

        webView.setBackgroundResource(R.color.transparent);
        // Alpha 0 makes the transparent background fully see-through.
        webView.getBackground().setAlpha(0);
        webView.setVisibility(View.INVISIBLE);//设置webview隐藏,页面加载完成后再显示
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("webview", "commonwebfragment-url:" + url);
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (WebApiHandler.isWebApi(url)) {
                    webHandler.handler(url);
                } else if (WebApiHandler.isVideoURL(url)) {
                    Intent intent = new Intent(mContext, CommonWebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (!WebApiHandler.isAppPage(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    handleUrl2ShowTable(url);
                    view.loadUrl(url);
                }
                return true;
            }

        });

        NativeService nativeService = new NativeService(mContext);
        webView.addJavascriptInterface(nativeService, "nativeService");

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Holds one JavaScript-callable method, which shows a fixed toast through the fragment's
     * mContext.
     */
    public class JSHandler {
        @JavascriptInterface
        public void showToastA(WebView webView) {
            Toast.makeText(mContext, "showToastA", Toast.LENGTH_LONG).show();
        }
    }

    // 根据当前链接是否为tab根链接来显示或隐藏底部tab
    private void handleUrl2ShowTable(String url) {
        if (url.startsWith("http://login.")) {
            return;
        }
        // Only a MainTabActivity host has a tab bar, so for any other host this method does
        // nothing. The tab is VISIBLE when BaoTongConf.tabRootUrl accepts the URL, and GONE
        // otherwise.
        if (mContext instanceof MainTabActivity) {
            BaoTongConf conf = MainApp.mainApp.getConfigInfo().getBaotongConfig();
            boolean isTab = conf.tabRootUrl(url);
            int visiblity = isTab ?
                    View.VISIBLE : View.GONE;
            ((MainTabActivity) mContext).showTab(visiblity);
        }
    }

    // 用于调用后台跳转的事件
    private WebApiHandler webHandler;

    /**
     * api is the API name and params holds its arguments by position. personalcontact reads
     * params[0], personalcontactgroup reads params[0] and params[2], and umshare reads params[0]
     * through params[4]. Unknown names are only logged.
     */
    private void initData() {
        webHandler = new WebApiHandler(mContext);
        webHandler.setCallback(new WebApiHandler.ICallback() {

            @Override
            public void callback(String api, String[] params) {
                LogUtil.d(TAG, "API:" + api);
                if (api.equals("personalcontact")) {
                    // The contact cache is emptied only when a stored user id exists and differs
                    // from the incoming one, ignoring case. For example, a stored abc and an
                    // incoming ABC keep the cache.
                    if (getUserId() != null && params[0] != null && !getUserId().equalsIgnoreCase(params[0])) {
                        ContactsDataManager.getInstance().emptyCacheData();
                    }
                    // Stored even when unchanged. Tab 2 is then selected on a MainTabActivity
                    // host.
                    PreferencesHelper.putString("userId", params[0]);
                    if (mContext instanceof MainTabActivity) {
                        ((MainTabActivity) mContext).checkedTab(2);
                    }

                } else if (api.equals("goBaobaoHome")) {
                    // Finishes the host activity first, then asks the static
                    // MainActivity.mainActivity to reload its home.
                    mContext.finish();
                    MainActivity.mainActivity.reloadBaobaoHome();
                } else if (api.equals("personalcontactgroup")) {
                    if (getUserId() != null && params[0] != null && !getUserId().equalsIgnoreCase(params[0])) {
                        ContactsDataManager.getInstance().emptyCacheData();
                    }
                    PreferencesHelper.putString("userId", params[0]);
                    if (mContext instanceof MainTabActivity) {
                        ((MainTabActivity) mContext).checkedTab(2);
                    }
                    // Opens group contacts with groupId -1, the group name from params[2] and
                    // from=web, using request code 100, which the override below records.
                    Intent intent = new Intent(mContext, GroupContactsActivity.class);
                    intent.putExtra("groupId", "-1");
                    intent.putExtra("groupName", params[2]);
                    intent.putExtra("from", "web");
                    startActivityForResult(intent, 100);
                } else if (api.equals("refreshAllCustomers")) {
                    // Broadcasts the action refresh.customer.list.server with no extras.
                    Intent intent = new Intent("refresh.customer.list.server");
                    mContext.sendBroadcast(intent);
                } else if (api.equals("umshare")) {
                    // Maps the parameters in order to title, desc, img_url, link and share_pf.
                    showShareInfo(params[0], params[1], params[2], params[3], params[4]);
                }
            }
        });
    }

    /**
     * Writes the four fields into the app-wide share info. Any share_pf other than all, including
     * null, shares straight to that platform through UmShareInfo.UmShare. For all, a bottom popup
     * lets the user pick a platform from a grid.
     */
    public void showShareInfo(String title, String desc, String img_url, String link, String share_pf) {
        MainApp.mainApp.getShareInfo().setDesc(desc);
        MainApp.mainApp.getShareInfo().setImgUrl(img_url);
        MainApp.mainApp.getShareInfo().setLink(link);
        MainApp.mainApp.getShareInfo().setTitle(title);



        if(!"all".equals(share_pf)){
            UmShareInfo.UmShare(mContext,MainApp.mainApp.getShareInfo(),share_pf);
        }else {
            // The popup is built only once. Later calls just show it again if it is hidden.
            if (popWindow == null) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.share_popupwindow, null);
                Button btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }

                    }
                });
                LinearLayout ll_touch = (LinearLayout) view.findViewById(R.id.ll_touch);
                ll_touch.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A touch on ll_touch dismisses the popup. Returning false lets the event
                        // continue to other handlers.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (popWindow != null && popWindow.isShowing()) {
                                popWindow.dismiss();
                            }
                        }
                        return false;
                    }
                });
                popWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ColorDrawable dw = new ColorDrawable(0x90000000);
                popWindow.setBackgroundDrawable(dw);
                popWindow.setOutsideTouchable(true);
                popWindow.setFocusable(true);
                popWindow.setTouchable(true);
                popWindow.setAnimationStyle(R.style.PopupAnimation);
                GridView gv_share = (GridView) view.findViewById(R.id.gv_share);
                gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The platform passed on is the title entry of the clicked adapter row,
                        // turned into text by string concatenation.
                        UmShareInfo.UmShare(mContext,MainApp.mainApp.getShareInfo(),""+adapter.list.get(position).get("title"));
                    }
                });
                adapter = new ShareAdapter(mContext);
                gv_share.setAdapter(adapter);

                // Anchored to webView at the bottom edge, with no offset.
                popWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
            } else {
                if (!popWindow.isShowing()) {
                    popWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                }
            }
        }

    }

    /**
     * Holds the request code of the most recent startActivityForResult call, such as 100 from
     * personalcontactgroup.
     */
    private int requestCode = 0;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Recorded after super has started the activity.
        this.requestCode = requestCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only handed to the superclass. requestCode 100 gets no handling of its own
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
