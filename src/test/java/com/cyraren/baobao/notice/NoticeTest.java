/*
 * Robolectric tests for the birthday and festival reminder screen: customers are given birthdays a
 * set number of days from today, and both the customer tab's header tip and NoticeActivity's list
 * are checked against the reminder window. The window is changed through the day picker, which
 * adds a server setting or updates it. reset() clears the shared ContactsDataManager singleton
 * before each test, so no customers, setting id or day count carry over. birthdayRows builds the
 * expected birthday rows and shownBirthdays reads the real ones; shownBirthdays treats the last
 * five adapter rows as festivals. Asynchronous loads are awaited with TestSupport.waitFor.
 */
package com.cyraren.baobao.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.CustomerAppConstants;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.activity.CommonWebActivity;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.activity.add.NoPermissionActivity;
import com.cyraren.baobao.personcontact.activity.notice.NoticeActivity;
import com.cyraren.baobao.personcontact.adapter.NoticeItemsAdapterNew;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.NoticeItem;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshListView;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.view.ProgressHUD;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestBase {
	@Before
	public void reset() {
		// as after a new start: no customers, no setting
		ContactsDataManager manager = ContactsDataManager.getInstance();
		// An empty customer list replaces whatever an earlier test loaded into the singleton
		// cache.
		manager.updateLocalContacts(new ArrayList<Contacts>());
		// With no setting id, the first change of reminder days takes the add path, which
		// settingIsAddedThenUpdatedUnderItsId depends on.
		manager.setAlarmBirthdayId(null);
		// Two days is the count the screen is expected to open with, as in "提前2天开始提醒" further
		// down.
		manager.setAlarmBirthdayDays(2);
	}

	/** A birthday (year 1990) that comes in the given number of days. */
	private static String birthdayIn(int days) {
		// LocalDate.toString gives yyyy-MM-dd, and substring(4) drops the four-digit year and
		// keeps "-MM-dd". So birthdayIn(3) is 1990 joined to the month and day three days ahead,
		// and only month and day decide how soon the birthday comes.
		return "1990" + LocalDate.now().plusDays(days).toString().substring(4);
	}

	private static void addCustomer(String name, String birthday) throws Exception {
		// The phone number is "13" plus the absolute hash of the name, so each name always gets
		// the same number.
		TestSupport.addCustomer(name, "13" + Math.abs(name.hashCode()), birthday);
	}

	/** The rows the list shows before the festivals with this many reminder days: the larger day count first. */
	private static String birthdayRows(int days) {
		// Rows are listed in the list's order, larger day count first, and are paired by index
		// with the due days on the next line.
		String[] rows = { "王五|4天后", "李四|后天生日", "张三|今天生日" };
		int[] due = { 4, 2, 0 };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length; i++) {
			// Inclusive check: birthdayRows(2) keeps "李四|后天生日" and "张三|今天生日" but drops the
			// four-day row, and birthdayRows(5) keeps all three.
			if (due[i] <= days) {
				sb.append(rows[i]).append(' ');
			}
		}
		// Every row ends with a space, including the last, to match the string shownBirthdays
		// builds.
		return sb.toString();
	}

	/** The list's rows before the festivals, checking that the festivals follow in date order with their texts. */
	private static String shownBirthdays(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Assumes exactly five festival rows end the list, so every earlier position is a birthday
		// row.
		int first = adapter.getCount() - 5;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Each row is rendered fresh and read as "name|date" from its two text views.
			String text = ((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.date)).getText();
			if (i < first) {
				sb.append(text).append(' ');
			} else {
				NoticeItem item = (NoticeItem) adapter.getItem(i);
				// A festival row must show the item's own name and getTime() text.
				assertEquals(item.name + "|" + item.getTime(), text);
				// Festivals must not go backwards in time: each item's time string compares at or
				// after the one before it, and the first festival is not compared with the
				// birthday row above it.
				assertTrue(i == first || ((NoticeItem) adapter.getItem(i - 1)).time.compareTo(item.time) <= 0);
			}
		}
		return sb.toString();
	}

	/** Picks the number of days in the reminder picker (which opens on the current days) and confirms. */
	private static void chooseDays(NoticeActivity notice, int days) {
		// Clicking the reminder layout opens the picker popup, found next as the application's
		// latest popup window.
		notice.findViewById(R.id.notifyLayout).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		NumberPicker picker = (NumberPicker) pop.getContentView().findViewById(R.id.picker_days);
		// The picker is zero-based, so value = days - 1. The default of 2 days shows as 1, and
		// chooseDays(notice, 5) sets 4.
		assertEquals(ContactsDataManager.getInstance().getAlarmBirthdayDays() - 1, picker.getValue());
		picker.setValue(days - 1);
		pop.getContentView().findViewById(R.id.tv_ok).performClick();
		// Confirming must also close the popup.
		assertFalse(pop.isShowing());
	}

	private static void touch(View v, int action, float y) {
		// Down time and event time are both now; x is fixed at 50, only y varies, and meta state
		// is 0.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
		v.dispatchTouchEvent(e);
		// The event goes back to the MotionEvent pool once it has been dispatched.
		e.recycle();
	}

	@Test
	public void remindersFromTheCustomerTab() throws Exception {
		// Logs in under this test's own name before any customers are added.
		TestSupport.login("notice-job");
		// Birthdays today, in 2 days and in 4 days. With the default window of 2, only the first
		// two count.
		addCustomer("张三", birthdayIn(0));
		addCustomer("李四", birthdayIn(2));
		addCustomer("王五", birthdayIn(4));
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_add_view).performClick();
		// Fragment 2 is the customer tab; the pull-to-refresh wrapper holds the real ListView.
		ListView home = ((PullToRefreshListView) tabs.getFragment(2).getView().findViewById(R.id.listview)).getRefreshableView();
		TestSupport.waitFor(() -> home.getAdapter().getCount() > 4);
		// Because the adapter is a HeaderViewListAdapter, position 0 is the header view that holds
		// the tip.
		View header = ((HeaderViewListAdapter) home.getAdapter()).getView(0, null, home);
		TextView tip = (TextView) header.findViewById(R.id.birthdayRemindTipTV);
		// birthdayRows(2).split(" ") has length 2, because split drops the trailing empty string,
		// so the tip reads "您还有2位客户即将过生日".
		assertEquals("您还有" + birthdayRows(2).split(" ").length + "位客户即将过生日", tip.getText().toString());

		header.findViewById(R.id.layout_notice).performClick();
		// Robolectric only records the started intent, so the screen is built from that intent on
		// the next line.
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		ListView list = (ListView) notice.findViewById(R.id.lv_notice_list);
		// A ProgressHUD is shown while the list loads and must be dismissed once rows arrive.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressHUD);
		// More than five rows means at least one birthday row has loaded on top of the five
		// festivals.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 5);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TextView dayNum = (TextView) notice.findViewById(R.id.tv_day_num);
		assertEquals("提前2天开始提醒", dayNum.getText().toString());
		assertEquals(birthdayRows(2), shownBirthdays(list));

		// 5 days: no setting yet, so one is added; the list and the tab's tip follow
		chooseDays(notice, 5);
		TestSupport.waitFor(() -> "修改生日提醒设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("提前5天开始提醒", dayNum.getText().toString());
		assertEquals(birthdayRows(5), shownBirthdays(list));
		TestSupport.waitFor(() -> tip.getText().toString().equals("您还有" + birthdayRows(5).split(" ").length + "位客户即将过生日"));

		// the list inside the scroll view shows all its rows; send wishes: a birthday row opens the configured birthday
		// page, a festival its blessing page
		int last = list.getAdapter().getCount() - 1;
		// Every adapter position has a child view, so child 0 is the first birthday row and child
		// `last` is the last festival.
		TestSupport.waitFor(() -> list.getChildCount() == last + 1);
		list.getChildAt(0).findViewById(R.id.sendHopeTv).performClick();
		Intent web = shadowOf(notice).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		// A birthday row opens CommonWebActivity with CustomerAppConstants.BirthdayUrl as its
		// "url" extra.
		assertEquals(CustomerAppConstants.BirthdayUrl, web.getStringExtra("url"));
		list.getChildAt(last).findViewById(R.id.sendHopeTv).performClick();
		// The last festival row opens that item's own blessingUrl.
		assertEquals(((NoticeItem) list.getAdapter().getItem(last)).blessingUrl, shadowOf(notice).getNextStartedActivity().getStringExtra("url"));

		// a pull down reloads the festivals
		Object before = list.getAdapter().getItem(last);
		View scroll = notice.findViewById(R.id.refresh_scrollview);
		// Down at y=10, two moves to y=200 and a release together make a downward drag on the
		// scroll view.
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 100);
		touch(scroll, MotionEvent.ACTION_MOVE, 200);
		touch(scroll, MotionEvent.ACTION_UP, 200);
		TestSupport.waitFor(() -> list.getAdapter().getItem(last) != before);
	}

	@Test
	public void aBirthdayPastThisYearIsRemindedForNextYear() throws Exception {
		TestSupport.login("notice-next-year");
		// The birthday was yesterday, so this year's date has passed.
		addCustomer("赵六", birthdayIn(-1));
		TestSupport.loadCustomers();
		// Set after the customers load and before the screen is built, so the screen opens with a
		// 366-day window that reaches next year's date.
		ContactsDataManager.getInstance().setAlarmBirthdayDays(366); // a whole year
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = (ListView) notice.findViewById(R.id.lv_notice_list);
		// Six rows means the one birthday row plus the five festivals.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 6);
		LocalDate today = LocalDate.now();
		// The expected count is the gap from today to yesterday's date one year on. It is 364 days
		// when no February 29 falls in between, and 365 when one does.
		assertEquals("赵六|" + ChronoUnit.DAYS.between(today, today.minusDays(1).plusYears(1)) + "天后 ", shownBirthdays(list));
	}

	/**
	 * Builds a bare item with only name and time, so blessingUrl stays unset unless the caller
	 * sets it.
	 */
	private static NoticeItem festival(String name, String time) {
		NoticeItem item = new NoticeItem();
		item.name = name;
		item.time = time;
		return item;
	}

	@Test
	public void birthdayTextsAndWishPages() {
		// NoPermissionActivity serves only as a host Activity for the adapter's views and the
		// activities they start.
		Activity host = Robolectric.buildActivity(NoPermissionActivity.class).setup().get();
		NoticeItemsAdapterNew adapter = new NoticeItemsAdapterNew(host, null);
		// Offsets 0, 1 and 2 get their own texts; any other offset, such as 5, becomes "<n>天后".
		assertEquals("今天生日 明天生日 后天生日 5天后", adapter.getFormatDisplayRemindTip(0) + " " + adapter.getFormatDisplayRemindTip(1)
				+ " " + adapter.getFormatDisplayRemindTip(2) + " " + adapter.getFormatDisplayRemindTip(5));
		// a festival's own blessing page, else the configured one
		NoticeItem own = festival("元旦", LocalDate.now().toString());
		own.blessingUrl = "http://portal.app.example/blessing/own.html";
		NoticeItem none = festival("国庆节", LocalDate.now().toString());
		// Items on the same time compare as 0, so the list order alone decides which comes first.
		assertEquals(0, own.compareTo(none)); // the same day: neither comes first
		adapter.refreshData(new ArrayList<Object>(Arrays.asList(own, none)));
		// A festival that falls today shows its name with a prompt to send wishes instead of a day
		// count.
		assertEquals("元旦到啦，快去发送祝福吧", ((TextView) adapter.getView(0, null, null).findViewById(R.id.date)).getText().toString());
		// Row 0 has its own blessingUrl; row 1 has none and falls back to the BaoTongConf blessing
		// URL.
		String[] pages = { own.blessingUrl, MainApp.mainApp.getConfigInfo().getBaotongConfig().getBlessingUrl() };
		for (int i = 0; i < 2; i++) {
			adapter.getView(i, null, null).findViewById(R.id.sendHopeTv).performClick();
			assertEquals(pages[i], shadowOf(host).getNextStartedActivity().getStringExtra("url"));
		}
	}

	private static JSONObject serverSetting() throws Exception {
		// Sends MainHandle::getSetting through TestSupport and parses the reply as JSON, giving
		// the server's copy of the setting.
		return new JSONObject(TestSupport.send(MainHandle::getSetting));
	}

	/** The add-or-update choice: without a setting id one is added and its id kept; with an id, that one is updated. */
	@Test
	public void settingIsAddedThenUpdatedUnderItsId() throws Exception {
		TestSupport.login("notice-setting");
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = (ListView) notice.findViewById(R.id.lv_notice_list);
		// With no customers the list holds only the five festivals.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
		ContactsDataManager manager = ContactsDataManager.getInstance();
		// The first change finds no setting id, so a setting is added and the id it gets back is
		// stored.
		chooseDays(notice, 3);
		TestSupport.waitFor(() -> manager.getAlarmBirthdayDays() == 3);
		String id = manager.getAlarmBirthdayId();
		// The second change has an id, so it updates that same setting, and the id must stay the
		// same.
		chooseDays(notice, 1);
		TestSupport.waitFor(() -> manager.getAlarmBirthdayDays() == 1);
		assertEquals(id, manager.getAlarmBirthdayId());
		JSONObject setting = serverSetting();
		assertEquals(id, setting.getString("id"));
		// The server's record carries the stored id and the last chosen day count.
		assertEquals(1, setting.getInt("alarmBirthdayDays"));
		// an id the server does not know: the update is refused and the days stay
		manager.setAlarmBirthdayId("unknown");
		chooseDays(notice, 4);
		TestSupport.waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, manager.getAlarmBirthdayDays());
	}
}
