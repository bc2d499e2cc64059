package com.cyraren.baobao.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.CustomerAppConstants;
import com.cyraren.baobao.MainActivity;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.activity.CommonWebActivity;
import com.cyraren.baobao.personcontact.activity.GroupContactsActivity;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.activity.customer.CustomerMainFragment;
import com.cyraren.baobao.personcontact.common.CommonWebFragment;
import com.cyraren.baobao.personcontact.model.BaoTongConf;
import com.cyraren.baobao.personcontact.model.Contacts;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The tabs (MainTabActivity, CommonWebFragment) and CommonWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestBase {
	private static final String API = "http://portal.app.example/index.html#bbw_webapi://";

	/** The tabs as goBaobaoTongHome opens them for uid. */
	private static MainTabActivity openTabs(String uid) {
		TestSupport.waitForConfig();
		TestSupport.registerContacts();
		// userId and sessionId must be stored before the activity is built, because the tabs read
		// them on start.
		PreferencesHelper.putString("userId", uid);
		PreferencesHelper.putString("sessionId", "s-" + uid);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Returns only after the login that opens with the tabs has stored an access token.
		TestSupport.waitFor(() -> PreferencesHelper.getString("accessToken") != null);
		return tabs;
	}

	private static WebView web(MainTabActivity tabs, int index) {
		return (WebView) tabs.getFragment(index).getView().findViewById(R.id.webview);
	}

	private static void call(WebView web, String url) {
		// Calls the client directly and ignores its return value; tests check what the call
		// started or changed.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static void assertTab(MainTabActivity tabs, int imageId, int iconRes, int textId, int colorRes) {
		// The drawable is checked by the resource id it was created from, since its image data
		// cannot be compared easily.
		assertEquals(iconRes, shadowOf(((ImageView) tabs.findViewById(imageId)).getDrawable()).getCreatedFromResId());
		assertEquals(tabs.getResources().getColor(colorRes), ((TextView) tabs.findViewById(textId)).getCurrentTextColor());
	}

	@Test
	public void fiveTabsFromTheConfigWebTabsWithTheUserIdAndTheNativeLoginOnOpen() {
		MainTabActivity tabs = openTabs("u7"); // returns once the login has stored the access token
		BaoTongConf conf = MainApp.mainApp.getConfigInfo().getBaotongConfig();
		int[] texts = { R.id.tab_home_textview, R.id.tab_aucscene_textview, R.id.tab_add_textview,
				R.id.tab_setting_textview, R.id.tab_my_textview };
		BaoTongConf.TabButton[] buttons = { conf.getTabItem().btn1, conf.getTabItem().btn2, conf.getTabItem().btn3,
				conf.getTabItem().btn4, conf.getTabItem().btn5 };
		for (int i = 0; i < 5; i++) {
			// Each tab label is the name of the matching TabButton in the config.
			assertEquals(buttons[i].name, ((TextView) tabs.findViewById(texts[i])).getText().toString());
		}
		// btUserId={} is filled where the URL has it, other URLs load as configured
		assertEquals(conf.getTab1AccessUrl(), shadowOf(web(tabs, 0)).getLastLoadedUrl());
		assertEquals(conf.getTab2AccessUrl(), shadowOf(web(tabs, 1)).getLastLoadedUrl());
		// Tab 2 is the native customer fragment, not a web page.
		assertTrue(tabs.getFragment(2) instanceof CustomerMainFragment);
		assertEquals(CustomerAppConstants.Team + "&btUserId=u7", shadowOf(web(tabs, 3)).getLastLoadedUrl());
		assertEquals(CustomerAppConstants.Attention + "&btUserId=u7", shadowOf(web(tabs, 4)).getLastLoadedUrl());

		assertTab(tabs, R.id.tab_home_imageview, R.drawable.icon_tab_home_on, R.id.tab_home_textview, R.color.index_red);
		// The cart image goes with the setting text view and with fragment 3.
		assertTab(tabs, R.id.tab_cart_imageview, R.drawable.icon_tab_contact_in, R.id.tab_setting_textview, R.color.grayfont);
		tabs.findViewById(R.id.tab_cart_llayout).performClick();
		// Runs the pending fragment transaction and highlight updates before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(tabs, R.id.tab_home_imageview, R.drawable.icon_tab_home_in, R.id.tab_home_textview, R.color.grayfont);
		assertTab(tabs, R.id.tab_cart_imageview, R.drawable.icon_tab_contact_on, R.id.tab_setting_textview, R.color.index_red);
		assertTrue(tabs.getFragment(0).isHidden());
		assertFalse(tabs.getFragment(3).isHidden());
		tabs.findViewById(R.id.tab_add_view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tabs.getFragment(2).isHidden());

		// a new intent naming a tab switches to it, highlight included
		ReflectionHelpers.callInstanceMethod(tabs, "onNewIntent",
				ClassParameter.from(Intent.class, new Intent().putExtra(MainTabActivity.TAB_INDEX, 1)));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tabs.getFragment(1).isHidden());
		assertTab(tabs, R.id.tab_class_imageview, R.drawable.icon_tab_wait_on, R.id.tab_aucscene_textview, R.color.index_red);
	}

	@Test
	public void webTabCallsSwitchToCustomersOpenAGroupRefreshShareAndGoHome() {
		// MainActivity is built first, so goBaobaoHome has a main web view in which to load Home
		// at the end.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainTabActivity tabs = openTabs("u8");
		WebView web = web(tabs, 0);
		ContactsDataManager cache = ContactsDataManager.getInstance();
		// A non-null empty list, so the next two calls show whether the cache is kept or cleared.
		cache.updateLocalContacts(new ArrayList<Contacts>());
		call(web, API + "personalcontact(u8)");
		assertNotNull(cache.getContacts()); // the same user keeps the cache
		// A different user id clears the cached contacts, stores the new id and switches to the
		// customer tab.
		call(web, API + "personalcontact(u8b)");
		assertNull(cache.getContacts());
		assertEquals("u8b", PreferencesHelper.getString("userId"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tabs.getFragment(2).isHidden());

		// Arguments are user, group index and group name; the started intent carries "-1" as
		// groupId for this default group.
		call(web, API + "personalcontactgroup(u8b||1||默认分组)");
		Intent group = shadowOf(tabs).getNextStartedActivity();
		assertEquals(GroupContactsActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("-1", group.getStringExtra("groupId"));
		assertEquals("默认分组", group.getStringExtra("groupName"));
		// the same call from a page held by another screen opens the group there
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CommonWebFragment page = new CommonWebFragment();
		page.setUrl(CustomerAppConstants.Home);
		other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		other.getSupportFragmentManager().executePendingTransactions();
		call((WebView) page.getView().findViewById(R.id.webview), API + "personalcontactgroup(u8b||1||默认分组)");
		assertEquals(GroupContactsActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

		// Earlier broadcasts are cleared so that index 0 is the one sent by this call.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		call(web, API + "refreshAllCustomers()");
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(CustomerAppConstants.INTENT_ACTION_REFRESH_FROM_SERVER, refresh.getAction());

		// umshare arguments are title, description, image, link and channel. A named channel opens
		// a chooser titled with it, whose shared text is title, description and link on separate
		// lines, without the image.
		call(web, API + "umshare(标题||描述||http://x/i.png||http://portal.app.example/a.html||微信)");
		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		assertEquals("微信", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("标题\n描述\nhttp://portal.app.example/a.html", send.getStringExtra(Intent.EXTRA_TEXT));
		// The channel "all" shows a share popup instead of a chooser.
		call(web, API + "umshare(标题||描述||http://x/i.png||http://portal.app.example/a.html||all)");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Another page is loaded first, so the later check proves that goBaobaoHome reloads
		// CustomerAppConstants.Home.
		main.loadUrl("http://portal.app.example/other.html");
		call(web, API + "goBaobaoHome()");
		// goBaobaoHome also finishes the tabs.
		assertTrue(tabs.isFinishing());
		WebView mainWeb = (WebView) main.findViewById(R.id.main_webview);
		assertEquals(CustomerAppConstants.Home, shadowOf(mainWeb).getLastLoadedUrl());
	}

	@Test
	public void tabBarHidesOffTheTabRootsAndBackThenGoesBackInTheWebTab() {
		MainTabActivity tabs = openTabs("u9");
		tabs.findViewById(R.id.tab_class_llayout).performClick();
		WebView web = web(tabs, 1);
		String root = shadowOf(web).getLastLoadedUrl();
		// The root page is pushed into history by hand so that a later back has a page to return
		// to.
		shadowOf(web).pushEntryToHistory(root);
		String detail = "http://portal.app.example/blessing/detail.html?id=1";
		// A non-root page on the same site hides the tab bar.
		call(web, detail);
		shadowOf(web).pushEntryToHistory(detail);
		View bar = tabs.findViewById(R.id.layout_tabs);
		assertEquals(View.GONE, bar.getVisibility());
		// A link to another host opens in an external viewer with that URL as data, and the web
		// view stays on the detail page.
		call(web, "http://other.example/a.html"); // another site: the browser, not the bridged tab
		assertEquals("http://other.example/a.html", shadowOf(tabs).getNextStartedActivity().getDataString());
		assertEquals(detail, shadowOf(web).getLastLoadedUrl());

		// With the bar hidden, back goes back in the web tab and brings the bar back.
		WebShellTest.pressBack(tabs); // tabs hidden: back in the web tab
		assertEquals(root, web.getUrl());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(tabs.isFinishing());
		// Back on a tab root, with the bar showing, finishes the activity.
		WebShellTest.pressBack(tabs); // tabs shown: back leaves
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void commonWebActivityOpensItsUrlAndClosesOnNavGoBackOrGoBaobaoHome() {
		TestSupport.waitForConfig();
		// navGoBack() and goBaobaoHome() must each close a CommonWebActivity that was opened on
		// the app's own site.
		for (String api : new String[] { "navGoBack()", "goBaobaoHome()" }) {
			String url = "http://portal.app.example/video.html?type=video";
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("url", url);
			CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
			WebView web = (WebView) activity.findViewById(R.id.webview);
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			// Pages on the app's site get the "nativeService" JavaScript interface.
			assertNotNull(shadowOf(web).getJavascriptInterface("nativeService"));
			// The bridge call is built as a fragment on the page's own URL.
			call(web, url + "#bbw_webapi://" + api);
			assertTrue(activity.isFinishing());
		}
		// another site's page gets no bridge, and its links open in the browser
		Intent away = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("url", "http://other.example/v.html?type=video");
		CommonWebActivity video = Robolectric.buildActivity(CommonWebActivity.class, away).setup().get();
		WebView web = (WebView) video.findViewById(R.id.webview);
		// A page on another host gets no "nativeService" interface, and the links it opens go to
		// an external viewer.
		assertNull(shadowOf(web).getJavascriptInterface("nativeService"));
		call(web, "http://other.example/w.html");
		assertEquals("http://other.example/w.html", shadowOf(video).getNextStartedActivity().getDataString());
	}
}
