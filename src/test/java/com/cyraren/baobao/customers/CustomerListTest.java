/*
 * Robolectric tests of the customer list tab against the stub server. Each test logs in with its
 * own uid, creates customers through the app's own requests, and opens MainTabActivity on the list
 * tab. It then checks the rows and their order, the index bar, pull-to-refresh, the birthday tip,
 * the phone-contact sync, search and the add menu. The helpers below build the activity, look
 * views up inside fragment 2, and create touch events.
 */
package com.cyraren.baobao.customers;

import static com.cyraren.baobao.TestSupport.addCustomer;
import static com.cyraren.baobao.TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.activity.ImportContactsActivity;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.activity.add.ManualAddActivity;
import com.cyraren.baobao.personcontact.activity.customer.CustomerDetailActivity;
import com.cyraren.baobao.personcontact.activity.search.GroupSearchActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.utils.ContactUtils;
import com.cyraren.baobao.personcontact.view.pulltorefresh.PullToRefreshListView;
import com.cyraren.baobao.service.MainHandle;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerListTest extends AppTestBase {
	@Before
	public void reset() {
		// as after a new start: no cached customers, no phone contacts read yet
		ContactsDataManager.getInstance().emptyCacheData();
		// A fresh contacts provider and empty phone-contact caches for every test.
		TestSupport.registerContacts();
	}

	/** The customers on the server as sorted "name/mobileNo" texts. */
	static String serverCustomers() throws Exception {
		// The TreeSet sorts by String order and drops duplicates. Its toString gives the "[a, b]"
		// form that the tests compare against.
		JSONArray a = new JSONObject(send(MainHandle::customers)).getJSONArray("customers");
		Set<String> out = new TreeSet<String>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i).getString("name") + "/" + a.getJSONObject(i).getString("mobileNo"));
		}
		return out.toString();
	}

	/** A phone contact, put in through the app's own ContactUtils. */
	static void addPhoneContact(String name, String mobileNo) {
		Contacts c = new Contacts();
		c.name = name;
		c.mobileNo = mobileNo;
		// Fails the test if the insert reports failure.
		assertTrue(ContactUtils.addContacts(MainApp.mainApp, c));
	}

	/** The tabs, switched to the customer list as a person taps it, once the server list has arrived. */
	static MainTabActivity openList() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The list is opened by clicking its tab view; the wait then lasts until the data manager
		// says its query finished.
		tabs.findViewById(R.id.tab_add_view).performClick();
		TestSupport.waitFor(() -> ContactsDataManager.getInstance().isQueryFinishFlag());
		return tabs;
	}

	static View view(MainTabActivity tabs, int id) {
		// Views of the customer list are looked up inside the fragment at index 2.
		return tabs.getFragment(2).getView().findViewById(id);
	}

	static ListView list(MainTabActivity tabs) {
		return ((PullToRefreshListView) view(tabs, R.id.listview)).getRefreshableView();
	}

	static MotionEvent touch(int action, float y) {
		// Down time, event time and meta state are 0 and x is fixed at 10; only y matters to the
		// bar and the pull view.
		return MotionEvent.obtain(0, 0, action, 10, y, 0);
	}

	/**
	 * Keeps the "-MM-dd" part after the four-digit year of the date `days` from today and puts
	 * 1980 in front. Only month and day matter, even when the date falls in another year.
	 */
	static String birthdayIn(int days) {
		return "1980" + LocalDate.now().plusDays(days).toString().substring(4);
	}

	@Test
	public void listShowsServerCustomersSortedWithIndexPullAndTap() throws Exception {
		TestSupport.login("u10");
		addCustomer("王五", "13900000003", null);
		addCustomer("李四", "13900000002", null);
		addCustomer("8号", "13900000008", null);
		addCustomer("张三", "13900000001", null);
		MainTabActivity tabs = openList();
		ListView lv = list(tabs);
		// The search hint counts the four customers just added.
		assertEquals("搜索客户(共4位)", ((TextView) view(tabs, R.id.searchCustomTv)).getText().toString());
		StringBuilder sb = new StringBuilder();
		// Each new customer appears twice: once in the * group at the top, and once in its letter
		// group. A name starting with a digit goes under #.
		for (int i = 1; i <= 8; i++) { // row 0 is the header (reminders, groups)
			Contacts c = (Contacts) lv.getAdapter().getItem(i);
			sb.append(c.sortKey).append(c.name).append(' ');
		}
		assertEquals("*李四 *王五 *张三 *8号 L李四 W王五 Z张三 #8号 ", sb.toString());
		View row = lv.getAdapter().getView(1, null, lv);
		// The first * row carries the group's section title and shows the newsTv marker.
		assertEquals("本月最新", ((TextView) row.findViewById(R.id.zimuTv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.newsTv).getVisibility());
		// the side bar shows *, L, W, Z, #: its middle is W, whose first row is 6
		View bar = view(tabs, R.id.sidebar);
		// The bar holds 5 keys, so its middle falls in the third cell, W. The rows are header 0, *
		// rows 1 to 4, L at 5, W at 6.
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, bar.getHeight() / 2f));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, bar.getHeight() / 2f));
		assertEquals(6, lv.getSelectedItemPosition());

		// pull down: the new customer and the birthday setting arrive
		send(cb -> MainHandle.addSetting(5, cb));
		addCustomer("赵六", "13900000006", null);
		// Scrolled to the top first, because the pull is intercepted only when the list cannot
		// scroll up.
		lv.setSelection(0);
		TestSupport.waitFor(() -> lv.getFirstVisiblePosition() == 0);
		View pull = view(tabs, R.id.listview);
		// DOWN at 10, then MOVE to 200: the first MOVE is intercepted (190 px is past the slop)
		// and turns the pull on. The second MOVE reaches onTouchEvent and shows the header. UP at
		// 200 is 190 px from the down point, past the 60dp threshold for densities up to 3 (180
		// px).
		pull.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		pull.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
		pull.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
		pull.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));
		// The refresh has landed once there are 5 customers and the reminder setting of 5 days has
		// been read.
		TestSupport.waitFor(() -> ContactsDataManager.getInstance().getContacts().size() == 5
				&& ContactsDataManager.getInstance().getAlarmBirthdayDays() == 5);
		assertEquals("搜索客户(共5位)", ((TextView) view(tabs, R.id.searchCustomTv)).getText().toString());

		// The view is null and the id is 0; only the position picks the row.
		lv.performItemClick(null, 6, 0); // *李四 *王五 *张三 *赵六 *8号, then L李四
		Intent detail = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the Contacts in the "customer.item" extra.
		assertEquals("李四", ((Contacts) detail.getSerializableExtra("customer.item")).name);
	}

	@Test
	public void birthdayTipCountsWithTheSavedReminderDaysFromTheStart() throws Exception {
		TestSupport.login("u11");
		send(cb -> MainHandle.addSetting(30, cb)); // saved in an earlier session
		// Birthdays fall yesterday, in 20 days and today. With the saved 30-day window the tip
		// counts 2, so yesterday's is not counted.
		addCustomer("赵六", "13900000006", birthdayIn(-1));
		addCustomer("王五", "13900000003", birthdayIn(20));
		addCustomer("张三", "13900000001", birthdayIn(0));
		MainTabActivity tabs = openList();
		// Position 0 is a header, so getView returns the list's own header view. That is why the
		// later setting update can be seen on this same view.
		TextView tip = (TextView) list(tabs).getAdapter().getView(0, null, list(tabs)).findViewById(R.id.birthdayRemindTipTV);
		TestSupport.waitFor(() -> ContactsDataManager.getInstance().getAlarmBirthdayDays() == 30);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("您还有2位客户即将过生日", tip.getText().toString());
	}

	@Test
	public void importPromptOpensImportAndContactsSync() throws Exception {
		TestSupport.login("u12");
		// 张三 is on the phone and on the server with the same number, 孙八 only on the phone, 周九 only
		// on the server, and 王五 on both with different numbers.
		addPhoneContact("张三", "13900000001");
		addPhoneContact("孙八", "13900000088");
		addPhoneContact("王五", "13900000003");
		addCustomer("张三", "13900000001", null);
		addCustomer("周九", "13900000099", null);
		addCustomer("王五", "13900000033", null);
		MainTabActivity tabs = openList();

		// phone-only ones go to the server, server-only ones to the phone (王五's numbers differ: both ways)
		TestSupport.waitFor(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast())
				&& ContactUtils.hasContacts(MainApp.mainApp, "13900000099")
				&& ContactUtils.hasContacts(MainApp.mainApp, "13900000033"));
		assertEquals("[周九/13900000099, 孙八/13900000088, 张三/13900000001, 王五/13900000003, 王五/13900000033]",
				serverCustomers());
		// the list reloads with the uploaded ones
		TestSupport.waitFor(() -> ((TextView) view(tabs, R.id.searchCustomTv)).getText().toString().equals("搜索客户(共5位)"));

		// the fixed block, or the footer once the list is long, opens the import
		ListView lv = list(tabs);
		// Scrolled to the end so that the last row, where a footer would be, is actually laid out.
		lv.setSelection(lv.getCount() - 1);
		TestSupport.waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		View block = view(tabs, R.id.layout_manage_contacts);
		// The import button is in the fixed block when that is visible, otherwise in the footer
		// row, which is the list's last child.
		View button = block.getVisibility() == View.VISIBLE ? block.findViewById(R.id.clickManagerBtn)
				: lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.clickManagerBtn);
		button.performClick();
		assertEquals(ImportContactsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		// once imported, with customers: neither shows
		PreferencesHelper.putBoolean("has_import", true);
		// After the import flag is set, the local refresh broadcast makes the list re-check it. A
		// footer count of 1 means only PullToRefreshListView's own bottom frame is left.
		MainApp.mainApp.sendBroadcast(new Intent("refresh.customer.list.local"));
		TestSupport.waitFor(() -> lv.getFooterViewsCount() == 1);
		assertEquals(View.GONE, block.getVisibility());
	}

	@Test
	public void searchFindsByNameOrPinyin() throws Exception {
		TestSupport.login("u13");
		addCustomer("张三", "13900000001", null);
		addCustomer("李四", "13900000002", null);
		addCustomer("张小明", "13900000005", null);
		MainTabActivity tabs = openList();
		view(tabs, R.id.search).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		GroupSearchActivity search = Robolectric.buildActivity(GroupSearchActivity.class, intent).setup().get();
		TextView field = (TextView) search.findViewById(R.id.et_search);
		ListView lv = (ListView) search.findViewById(R.id.listview);
		// The queries cover uppercase full pinyin, mixed-case pinyin, a single Chinese character,
		// part of a Chinese name, one pinyin syllable, and a query with no match. A query with no
		// match must give an empty list and show the no-result view.
		String[][] cases = { { "ZHANG", "张三 张小明 " }, { "xiaoMing", "张小明 " }, { "李", "李四 " }, { "小明", "张小明 " },
				{ "si", "李四 " }, { "wang", "" } };
		for (String[] c : cases) {
			field.setText(c[0]);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				sb.append(((Contacts) lv.getAdapter().getItem(i)).name).append(' ');
			}
			// The query is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], sb.toString());
			assertEquals(c[0], c[1].isEmpty() ? View.VISIBLE : View.GONE, search.findViewById(R.id.layout_no_result).getVisibility());
		}
		field.setText("san");
		// "san" matches only 张三, which is therefore at position 0.
		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("张三", ((Contacts) detail.getSerializableExtra("customer.item")).name);
		// Cancel must finish the search screen.
		search.findViewById(R.id.btn_cancel).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void addMenuOffersManualAddAndImport() throws Exception {
		TestSupport.login("u14");
		MainTabActivity tabs = openList();
		// The menu is opened afresh for each choice: 0 must lead to manual add, 1 to import.
		for (int choice = 0; choice < 2; choice++) {
			view(tabs, R.id.addImg).performClick();
			PopupWindow popup = shadowOf(MainApp.mainApp).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, choice, choice);
			Intent next = shadowOf(tabs).getNextStartedActivity();
			if (choice == 0) {
				assertEquals(ManualAddActivity.class.getName(), next.getComponent().getClassName());
				// The -1 default makes a missing mode extra fail the test.
				assertEquals(ManualAddActivity.MODE_ADD, next.getIntExtra(ManualAddActivity.ARG_MODE, -1));
			} else {
				assertEquals(ImportContactsActivity.class.getName(), next.getComponent().getClassName());
			}
		}
	}
}
