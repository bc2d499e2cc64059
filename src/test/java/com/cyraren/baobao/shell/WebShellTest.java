/*
 * Robolectric tests that drive MainActivity, its WebView and the NativeService object that pages
 * call. Each test waits for the app's config through TestSupport, then starts the activity with an
 * Intent that can carry a push_url extra. Robolectric's shadow WebView records loadUrl but fetches
 * nothing, so the tests fake page loads by pushing history entries and calling the WebViewClient's
 * onPageFinished themselves. They call the WebViewClient, the WebChromeClient and the bridge
 * directly, idle the main looper so posted work runs, then check views, dialogs, started intents
 * and stored preferences. The config and the preferences outlive a relaunch within one test, while
 * the activity and WebView fields are replaced by every launch.
 */
package com.cyraren.baobao.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.af.service.NativeService;
import com.af.utils.APPUtils;
import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.CustomerAppConstants;
import com.cyraren.baobao.MainActivity;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The web shell (MainActivity) and the page's bridge (NativeService). */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest extends AppTestBase {
	/**
	 * A portal page carrying app_nav=yes, used as a page other than home; the title-bar test
	 * expects the bar to show on it.
	 */
	static final String PAGE = "http://portal.app.example/policy/list.html?app_nav=yes";
	/**
	 * Both fields are replaced by every launch(), so the helpers below always act on the latest
	 * activity.
	 */
	private MainActivity activity;
	private WebView web;

	/**
	 * setup() takes the activity through create, start and resume, during which it loads its first
	 * URL. That URL is then marked loaded, so every test begins with one page in history and
	 * onPageFinished already run. A null pushUrl leaves the extra out.
	 */
	private void launch(String pushUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (pushUrl != null) {
			intent.putExtra("push_url", pushUrl);
		}
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		web = (WebView) activity.findViewById(R.id.main_webview);
		loaded(shadowOf(web).getLastLoadedUrl());
	}

	/** What the WebView does once a page has loaded: a history entry, then onPageFinished. */
	private void loaded(String url) {
		shadowOf(web).pushEntryToHistory(url);
		client().onPageFinished(web, url);
	}

	private WebViewClient client() {
		return shadowOf(web).getWebViewClient();
	}

	/**
	 * The object the activity registered under "nativeService"; tests call it as a page's script
	 * would, and idle the main looper after the calls whose effect they expect to arrive through
	 * it.
	 */
	private NativeService page() {
		return (NativeService) shadowOf(web).getJavascriptInterface("nativeService");
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Sends a full press, down then up as a real key does, then idles the main looper so that
	 * everything the key posted has run before the caller asserts.
	 */
	static void pressBack(android.app.Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Read from the config MainApp holds, so it is only meaningful after
	 * TestSupport.waitForConfig().
	 */
	private static String home() {
		return MainApp.mainApp.getConfigInfo().getHomePage();
	}

	@Test
	public void startTakesTheConfigRegistersForPushAndReappendsTheUserAgent() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApp);
		launch(null); // the cold start: the activity is up before the config answer
		TestSupport.waitForConfig();
		TestSupport.waitFor(() -> PreferencesHelper.getString("user_uuid") != null); // device token uploaded
		assertEquals(CustomerAppConstants.Home, home());
		// Launching again after the config has arrived, so this activity loads the home page taken
		// from it.
		launch(null);
		assertEquals(CustomerAppConstants.Home, shadowOf(web).getLastLoadedUrl());

		String before = web.getSettings().getUserAgentString();
		// Strips the suffix the app appended to the user agent, measured by the current value of
		// getHeaderAger(); this assumes the suffix comes last.
		String original = before.substring(0, before.length() - APPUtils.getHeaderAger().length());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connectivity broadcast reaches the app's receiver once the
		// looper is idled.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		// getHeaderAger() is read before and after the change, so together these asserts say its
		// value followed the network state and the old suffix was swapped for the new one rather
		// than added twice.
		assertNotEquals(before, web.getSettings().getUserAgentString());
		assertEquals(original + APPUtils.getHeaderAger(), web.getSettings().getUserAgentString());
	}

	@Test
	public void signInHandOffSavesTheIdsAndOpensTheTabs_logoutRemovesThem() {
		TestSupport.waitForConfig();
		launch(null);
		// The fragment carries the hand-off: the two ids inside the parentheses, split at "||" (u1
		// and s1 here), are stored, and the tab screen is started.
		client().shouldOverrideUrlLoading(web, "http://portal.app.example/login.html#bbw_webapi://goBaobaoTongHome(u1||s1)");
		assertEquals("u1", PreferencesHelper.getString("userId"));
		assertEquals("s1", PreferencesHelper.getString("sessionId"));
		assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A URL with the #/user/logout fragment removes both ids again.
		client().shouldOverrideUrlLoading(web, "http://portal.app.example/#/user/logout");
		assertNull(PreferencesHelper.getString("userId"));
		assertNull(PreferencesHelper.getString("sessionId"));
	}

	@Test
	public void titleBarOnNavPagesBackIconGoesBackAndAsksToExitAtHome() {
		TestSupport.waitForConfig();
		launch(null);
		// The client sees the navigation first, then the page is marked loaded, in the same order
		// as a real load.
		client().shouldOverrideUrlLoading(web, PAGE);
		loaded(PAGE);
		assertEquals(View.VISIBLE, view(R.id.ll_title).getVisibility());
		assertEquals(web.getTitle(), ((TextView) view(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.iv_back).getVisibility());

		view(R.id.iv_back).performClick();
		assertEquals(home(), web.getUrl());
		// Only onPageFinished here: home is already in history, and loaded() would push it a
		// second time.
		client().onPageFinished(web, home());
		assertEquals(View.GONE, view(R.id.ll_title).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.iv_back).getVisibility());

		view(R.id.iv_back).performClick(); // at home: 确认退出? 取消 stays
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The second button closes the dialog and leaves the app open.
		dialog.findViewById(R.id.view_prompt_button2).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		client().shouldOverrideUrlLoading(web, "http://other.example/a.html"); // another site: the browser, not the bridged view
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://other.example/a.html", browse.getAction() + " " + browse.getDataString());
		// The link went to the browser, so the WebView is still on home.
		assertEquals(home(), web.getUrl());
	}

	@Test
	public void backKeyGoesBackInHistoryAPushPageReturnsHomeAndHomeAsksToExit() {
		TestSupport.waitForConfig();
		// The push page is the first page loaded, so it sits below PAGE in history.
		launch("http://portal.app.example/push/1.html");
		client().shouldOverrideUrlLoading(web, PAGE);
		loaded(PAGE);
		pressBack(activity); // a page: back in history
		assertEquals("http://portal.app.example/push/1.html", web.getUrl());
		pressBack(activity); // the push page: home first
		assertEquals(home(), web.getUrl());
		// Going back from the push page loaded home afresh, so it is pushed to history here.
		loaded(home());
		assertFalse(activity.isFinishing());

		pressBack(activity); // home: the exit dialog, and the key itself leaves the app open
		assertFalse(activity.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认退出?", ((TextView) dialog.findViewById(R.id.view_prompt_message)).getText().toString());
		// The first button confirms the exit and finishes the activity.
		dialog.findViewById(R.id.view_prompt_button1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareIconOpensThePlatformGridAndATapOpensTheShareSheet() {
		TestSupport.waitForConfig();
		launch(null);
		// Arguments are title, text, image URL and link; the share icon shows only once the main
		// looper has run what this call posted.
		page().showShareView("保险小知识", "三分钟读懂", "http://portal.app.example/a.png", "http://portal.app.example/a.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(R.id.iv_share).getVisibility());
		view(R.id.iv_share).performClick();

		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.gv_share);
		// Four platforms; the one at position 1 is checked by its label, then tapped.
		assertEquals(4, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("微信朋友圈", ((TextView) item.findViewById(R.id.tv_share_platform)).getText().toString());
		grid.performItemClick(item, 1, 1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text joins title, text and link with newlines; the image URL from the call is
		// left out.
		assertEquals("保险小知识\n三分钟读懂\nhttp://portal.app.example/a.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fileInputPicksAnImageForThePage_aTurnedPhotoComesUpright_cancelHandsNull() throws Exception {
		TestSupport.waitForConfig();
		launch(null);
		// Collects every value the app hands back to the page, one entry per chooser call.
		final List<Uri[]> got = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				got.add(value);
			}
		};
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		Uri image = Uri.parse("content://media/external/images/media/7");
		// true means the app took over the request and will answer through the callback.
		assertTrue(chrome.onShowFileChooser(web, page, null));
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// An OK result carrying a content URI reaches the page unchanged, as a one-element array.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] { image }, got.get(0));

		File photo = File.createTempFile("turned", ".jpg"); // a photo taken with the phone turned: EXIF says 90°
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Uri turned = Uri.parse("content://media/external/images/media/8");
		// Lets the app's content resolver open the turned URI and read the rotated JPEG from the
		// temp file.
		shadowOf(activity.getContentResolver()).registerInputStream(turned, new FileInputStream(photo));
		chrome.onShowFileChooser(web, page, null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(turned));
		assertEquals("file", got.get(1)[0].getScheme()); // the picture turned upright, saved as a file

		chrome.onShowFileChooser(web, page, null);
		// A cancelled pick with no data still answers, with null, so the page is not left waiting;
		// three chooser calls give exactly three values.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(3, got.size());
		assertNull(got.get(2));
	}

	@Test
	public void paidOrderAsksThenLoadsTheTradeStatusOrHome() {
		TestSupport.waitForConfig();
		launch(null);
		// The dialog appears only after the main looper runs what payOrder posted.
		page().payOrder("o9");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("订单支付成功", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(dialog.isShowing());
		// The sure button loads the status page built from the order id: "o9" gives BAOBAO_PROD +
		// "/trade/status.html?orderId=o9&res=app".
		assertEquals(CustomerAppConstants.BAOBAO_PROD + "/trade/status.html?orderId=o9&res=app", web.getUrl());

		page().payOrder("o10");
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel loads the home page instead of the status page.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle).performClick();
		assertEquals(home(), web.getUrl());
	}

	@Test
	public void pageSetsTitleAndBackButtonGoesBackAndLoadsUrls() {
		TestSupport.waitForConfig();
		launch(null);
		// The bridge's loadUrl takes effect only after the main looper is idled.
		page().loadUrl(PAGE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGE, web.getUrl());
		loaded(PAGE);
		// On a page other than home, changeView puts the given text in the title bar and shows the
		// back icon.
		page().changeView("我的保单");
		assertEquals("我的保单", ((TextView) view(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.iv_back).getVisibility());
		// The bridge's goBack takes effect without idling the looper, returning to home.
		page().goBack();
		assertEquals(home(), web.getUrl());
		// Back on home, another changeView leaves the back icon invisible.
		page().changeView("首页");
		assertEquals(View.INVISIBLE, view(R.id.iv_back).getVisibility());
	}
}
