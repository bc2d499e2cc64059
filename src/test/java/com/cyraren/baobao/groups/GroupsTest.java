/*
 * Covers the group screens against the test server: the full group list with edit, delete and
 * pull-to-refresh, ticking groups for one customer, putting a batch of customers into groups,
 * adding and renaming a group, opening a group from a web-tab link, adding customers to a group
 * through search, and two ContactsDataManager cache operations. Helpers create groups and
 * memberships on the server directly, fill the shared cache the way the screens do, and read list
 * rows by asking the adapter for fresh views. Because the cache is a singleton, @Before empties it
 * so each test's login starts from nothing. Many checks compare the cache with the server to show
 * both were updated.
 */
package com.cyraren.baobao.groups;

import static com.cyraren.baobao.TestSupport.addCustomer;
import static com.cyraren.baobao.TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.activity.BatchChooseCustomerForGroupActivity;
import com.cyraren.baobao.personcontact.activity.BatchGroupSearchActivity;
import com.cyraren.baobao.personcontact.activity.GroupContactsActivity;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.activity.customer.CustomerDetailActivity;
import com.cyraren.baobao.personcontact.activity.grouping.GroupActivity;
import com.cyraren.baobao.personcontact.activity.grouping.GroupAddAndEditActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.Group;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** All groups, choosing groups, adding/renaming one, a group's customers, adding customers; the group rules. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTestBase {
	@Before
	public void clean() {
		// Runs before every test, ahead of the cache being emptied.
		TestSupport.registerContacts();
		// Without this, customers and groups cached by an earlier test's user would show in the
		// next test's screens.
		ContactsDataManager.getInstance().emptyCacheData(); // as the web hand-off does for another user
	}

	/**
	 * Creates a group for the logged-in user on the server and returns its new id.
	 */
	static String addGroup(String name) throws Exception {
		return new JSONObject(send(cb -> MainHandle.groups(MainHandle.getUserId(), name, cb))).getString("id");
	}

	static void putInGroup(String groupId, String... ids) {
		// Builds two JSON string arrays by hand, one group id and the customer ids; ids a and b
		// become ["a","b"].
		send(cb -> MainHandle.updateGroupPost("[\"" + groupId + "\"]", "[\"" + String.join("\",\"", ids) + "\"]", cb));
	}

	/** Fills the cache as the customer tab (customers) and the group screens (全部 + groups) do. */
	static void loadCache() {
		// Customers first, then groups; 全部 is a local entry placed ahead of the server's groups,
		// which keep the order the server returns.
		TestSupport.loadCustomers();
		ContactsDataManager m = ContactsDataManager.getInstance();
		List<Group> groups = new ArrayList<Group>();
		groups.add(new Group("全部"));
		groups.addAll(JSONParseUtils.getGroupItems(send(MainHandle::groups)));
		m.updateLocalGroups(groups);
	}

	/**
	 * A linear search that returns null while the cache is unloaded or lacks the id, which lets
	 * waitFor poll on it.
	 */
	static Contacts cached(String id) {
		List<Contacts> all = ContactsDataManager.getInstance().getContacts();
		// getContacts can return null before any load; that case is treated as an empty list.
		for (Contacts c : all == null ? new ArrayList<Contacts>() : all) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	static String serverGroups(String id) {
		// The single customer's JSON is wrapped in a customers array so the list parser can be
		// reused; getGroups gives the names joined with " | ".
		String c = send(cb -> MainHandle.customers(MainHandle.getUserId(), id, cb));
		return JSONParseUtils.parseCustomers("{\"customers\":[" + c + "]}").get(0).getGroups();
	}

	static View row(ListView list, int i) {
		// Asks the adapter for a fresh row instead of reading the on-screen child, so every row
		// works and shows the adapter's current state.
		return list.getAdapter().getView(i, null, list);
	}

	static String name(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * One digit per row, 1 where the check icon is the selected drawable; with four rows and only
	 * row 2 ticked this gives 0010.
	 */
	static String ticks(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ImageView check = row(list, i).findViewById(R.id.iv_check);
			// getCreatedFromResId tells which drawable resource the check image was set from.
			s += shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.icon_check_sel ? 1 : 0;
		}
		return s;
	}

	static View popup(int id) {
		// Always the application's latest popup, so it must be called while the wanted popup is
		// the newest one.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(id);
	}

	/**
	 * Rows of the bottom menu are chosen by position.
	 */
	static void menu(int item) {
		((ListView) popup(R.id.listview)).performItemClick(null, item, 0);
	}

	static TextView right(Activity a) {
		// The title bar's right text is the edit/done toggle on the group list and the save button
		// on the add/edit screen.
		return ((TitleBar) a.findViewById(R.id.title_bar)).getRightTextView();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks the started intent targets the expected screen before building it, so a wrong
		// screen fails here rather than later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static GroupActivity allGroups(Intent intent, int rows) {
		// Groups load asynchronously, so this waits until the list holds the expected number of
		// rows.
		GroupActivity groups = open(GroupActivity.class, intent);
		ListView list = groups.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == rows);
		return groups;
	}

	static String names(ListView list) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads names from the adapter's items, in the order the list shows them.
			s += (i > 0 ? " " : "") + ((Contacts) list.getAdapter().getItem(i)).name;
		}
		return s;
	}

	static GroupContactsActivity group(String id, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupContactsActivity.class);
		// Opens a group's customers with the id and name passed as extras, as the other screens
		// do.
		return Robolectric.buildActivity(GroupContactsActivity.class, i.putExtra("groupId", id).putExtra("groupName", name)).setup().get();
	}

	/**
	 * Opens all groups from the customer tab, then checks navigation, editing and deleting a
	 * group, and a pull-to-refresh that brings in a group added on the server.
	 */
	@Test
	public void allGroupsFromTheCustomerTab() throws Exception {
		TestSupport.login("u23");
		String friends = addGroup("朋友");
		String cid = addCustomer("张三", "13800000023", null);
		putInGroup(friends, cid);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The tab loads customers into the cache asynchronously; waiting keeps the group screen
		// from opening on an empty cache.
		TestSupport.waitFor(() -> cached(cid) != null);
		tabs.findViewById(R.id.layout_all_group).performClick();
		// Three rows: 全部, the server's default group and 朋友.
		GroupActivity groups = allGroups(shadowOf(tabs).getNextStartedActivity(), 3);
		ListView list = groups.findViewById(R.id.listview);
		assertEquals("全部|默认分组|朋友", name(list, 0) + "|" + name(list, 1) + "|" + name(list, 2));
		// Tapping a group outside edit mode opens its customers, passing the group's id and name.
		list.performItemClick(null, 2, 0);
		Intent members = shadowOf(groups).getNextStartedActivity();
		assertEquals(GroupContactsActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(friends + "朋友", members.getStringExtra("groupId") + members.getStringExtra("groupName"));
		groups.findViewById(R.id.layout_add_group).performClick();
		assertEquals(GroupAddAndEditActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());

		// The right text switches the list into edit mode and reads 完成 while editing.
		right(groups).performClick();
		assertEquals("完成", right(groups).getText().toString());
		for (int i = 0; i < 3; i++) { // none on 全部 or a default group
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.iv_edit).getVisibility());
		}
		// The edit icon opens a menu whose row 0 edits the group and row 1 deletes it.
		row(list, 2).findViewById(R.id.iv_edit).performClick();
		menu(0); // 编辑
		assertEquals("朋友", ((Group) shadowOf(groups).getNextStartedActivity().getSerializableExtra("group.item")).name);
		row(list, 2).findViewById(R.id.iv_edit).performClick();
		menu(1); // 删除
		assertEquals("是否确认删除", ((TextView) popup(R.id.tv_msg)).getText().toString());
		popup(R.id.tv_ok).performClick();
		// After the delete the list drops to two rows and the cache no longer has the group.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(ContactsDataManager.getInstance().hasGroup("朋友"));
		TestSupport.waitFor(() -> cached(cid).groups.isEmpty()); // the customer tab reloaded

		// Added only on the server, so the list shows it only after a refresh.
		addGroup("同事");
		long t = SystemClock.uptimeMillis();
		// Down, two moves, then up, with y at 0, 300, 600 and 900: a downward drag on the scroll
		// view that triggers the refresh.
		int[] pull = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < pull.length; i++) {
			groups.findViewById(R.id.refresh_scrollview).dispatchTouchEvent(MotionEvent.obtain(t, t, pull[i], 10, i * 300, 0));
		}
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		right(groups).performClick();
		// A second click ends edit mode and the text returns to 编辑.
		assertEquals("编辑", right(groups).getText().toString());
		list.performItemClick(null, 0, 0);
		// Outside edit mode, tapping 全部 closes this screen.
		assertTrue(groups.isFinishing());
	}

	/**
	 * Ticks groups for one customer from its detail screen and checks the cache, the server and
	 * the detail's label.
	 */
	@Test
	public void chooseGroupsOfOneCustomerFromTheDetail() throws Exception {
		TestSupport.login("u24");
		String a = addGroup("甲");
		addGroup("乙");
		String cid = addCustomer("李四", "13800000024", null);
		putInGroup(a, cid);
		loadCache();
		// The cached customer is passed so the detail screen shows the same object the cache
		// holds.
		Intent show = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("customer.item", cached(cid));
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class, show).setup().get();
		TextView shown = detail.findViewById(R.id.tv_groups);
		// The label shows the customer's current group once the detail has loaded.
		TestSupport.waitFor(() -> shown.getText().toString().equals("甲"));
		detail.findViewById(R.id.view_right_icon).performClick();
		// Row 1 of the detail menu opens group choosing.
		menu(1); // 分组
		Intent choose = shadowOf(detail).getNextStartedActivity();
		GroupActivity groups = allGroups(choose, 4); // 全部 默认分组 甲 乙
		ListView list = groups.findViewById(R.id.listview);
		// Only 甲, row 2, is ticked, matching the membership set above.
		assertEquals("0010", ticks(list));
		list.performItemClick(null, 0, 0); // 全部 ticks all
		assertEquals("1111", ticks(list));
		list.performItemClick(null, 1, 0); // 全部 follows the others
		assertEquals("0011", ticks(list));
		list.performItemClick(null, 1, 0);
		assertEquals("1111", ticks(list));
		right(groups).performClick(); // 全部 is never sent: the server knows no group "-1"
		TestSupport.waitFor(groups::isFinishing);
		// Result code 3 tells the detail screen the groups changed.
		assertEquals(3, shadowOf(groups).getResultCode());
		// Both the cache and the server now hold all three real groups, in list order.
		assertEquals("默认分组 | 甲 | 乙", cached(cid).getGroups());
		assertEquals("默认分组 | 甲 | 乙", serverGroups(cid));
		// Handing code 3 back makes the detail screen reload its group label.
		shadowOf(detail).receiveResult(choose, 3, null);
		TestSupport.waitFor(() -> shown.getText().toString().equals("默认分组 | 甲 | 乙"));
	}

	/**
	 * Puts two customers into a chosen group through the + menu's batch flow and checks the return
	 * to the tab.
	 */
	@Test
	public void batchOfCustomersIntoChosenGroups() throws Exception {
		TestSupport.login("u24b");
		addGroup("新客户");
		String c1 = addCustomer("陈一", "13800000241", null);
		String c2 = addCustomer("林二", "13800000242", null);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_add_view).performClick();
		// Waits until the cache query has finished so the batch screen lists every customer.
		TestSupport.waitFor(() -> ContactsDataManager.getInstance().isQueryFinishFlag());
		tabs.getFragment(2).getView().findViewById(R.id.addImg).performClick(); // the "+" menu: 批量分组
		menu(2);
		Intent choose = shadowOf(tabs).getNextStartedActivity();
		// No group id is passed here, unlike the start from a group's screen, which passes one.
		assertNull(choose.getExtras());
		BatchChooseCustomerForGroupActivity batch = open(BatchChooseCustomerForGroupActivity.class, choose);
		ListView people = batch.findViewById(R.id.listview);
		assertEquals(2, people.getAdapter().getCount()); // for a new group: every customer
		// Both customers are ticked before confirming, which opens group choosing.
		people.performItemClick(null, 0, 0);
		people.performItemClick(null, 1, 0);
		batch.findViewById(R.id.ab_right).performClick();
		GroupActivity groups = allGroups(shadowOf(batch).getNextStartedActivity(), 3);
		right(groups).performClick();
		// Confirming with no group ticked shows a toast and keeps the screen open.
		assertEquals("请勾选分组", ShadowToast.getTextOfLatestToast());
		((ListView) groups.findViewById(R.id.listview)).performItemClick(null, 2, 0);
		right(groups).performClick();
		TestSupport.waitFor(groups::isFinishing);
		// On success the group screen starts the main tab again instead of returning a result.
		Intent back = shadowOf(groups).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP brings back the existing tab and drops the screens opened above it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both customers are in the group in the cache, and the server agrees for c2.
		assertEquals("新客户|新客户|新客户", cached(c1).getGroups() + "|" + cached(c2).getGroups() + "|" + serverGroups(c2));
	}

	/**
	 * Adds a group, with duplicate checks made locally and by the server, then renames it through
	 * the edit menu.
	 */
	@Test
	public void addAndRenameAGroup() throws Exception {
		TestSupport.login("u25");
		addGroup("客户");
		// Mode 0 is how the customer tab opens the group list.
		Intent all = new Intent(RuntimeEnvironment.getApplication(), GroupActivity.class).putExtra("group.mode", 0);
		GroupActivity groups = allGroups(all, 3); // as the customer tab opens it
		ListView list = groups.findViewById(R.id.listview);
		groups.findViewById(R.id.layout_add_group).performClick();
		GroupAddAndEditActivity add = open(GroupAddAndEditActivity.class, shadowOf(groups).getNextStartedActivity());
		EditText title = add.findViewById(R.id.et_group_title);
		// Save stays disabled while the title is empty.
		assertFalse(right(add).isEnabled());
		title.setText("客户");
		assertTrue(right(add).isEnabled());
		right(add).performClick();
		// A name already in the list is refused locally, with no request sent.
		assertEquals("组信息已存在", ShadowToast.getTextOfLatestToast());
		addGroup("同事"); // not in the list yet: the server refuses it
		title.setText("同事");
		right(add).performClick();
		// The second toast comes from the server's refusal, after its reply arrives, so it is
		// awaited rather than read at once.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2 && "组信息已存在".equals(ShadowToast.getTextOfLatestToast()));
		title.setText("");
		assertFalse(right(add).isEnabled());
		title.setText("家人");
		// A new name is saved, the screen closes and the list reloads with it last.
		right(add).performClick();
		TestSupport.waitFor(add::isFinishing);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5 && name(list, 4).equals("家人")); // the list reloads

		right(groups).performClick();
		row(list, 4).findViewById(R.id.iv_edit).performClick();
		menu(0);
		GroupAddAndEditActivity edit = open(GroupAddAndEditActivity.class, shadowOf(groups).getNextStartedActivity());
		EditText editTitle = edit.findViewById(R.id.et_group_title);
		// The edit screen opens with the group's current name.
		assertEquals("家人", editTitle.getText().toString());
		right(edit).performClick();
		// Saving an unchanged name is refused with a request to change it first.
		assertEquals("请先修改分组名称", ShadowToast.getTextOfLatestToast());
		editTitle.setText("客户");
		right(edit).performClick();
		// Renaming to a name the list already has is refused, just as when adding.
		assertEquals("组信息已存在", ShadowToast.getTextOfLatestToast());
		editTitle.setText("亲人");
		right(edit).performClick();
		TestSupport.waitFor(edit::isFinishing);
		// The list row shows the new name after the screen closes.
		TestSupport.waitFor(() -> name(list, 4).equals("亲人"));
	}

	/**
	 * Opens the default group by name from a web tab's link, checks its list, side index and
	 * buttons, then opens groups by id and name directly.
	 */
	@Test
	public void defaultGroupOpenedByNameFromAWebTab() throws Exception {
		TestSupport.login("u26");
		String zhao = addCustomer("赵六", "13800000261", null);
		String wang = addCustomer("王五", "13800000262", null);
		addCustomer("钱七", "13800000263", null);
		// Read straight from the server, whose group list starts with the default group for this
		// user.
		String def = new JSONArray(send(MainHandle::groups)).getJSONObject(0).getString("id"); // 默认分组
		putInGroup(def, zhao, wang);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestSupport.waitFor(() -> cached(zhao) != null);
		WebView web = tabs.getFragment(0).getView().findViewById(R.id.webview);
		// The link names the group but carries no id, so the screen has to find the group by name.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bbw_webapi://personalcontactgroup(u26||s||默认分组)");
		GroupContactsActivity screen = open(GroupContactsActivity.class, shadowOf(tabs).getNextStartedActivity());
		ListView list = screen.findViewById(R.id.listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2); // groups loaded, the default one found by name
		// Ordered by the index letters rather than by insertion: the customer added second comes
		// first.
		assertEquals("王五 赵六", names(list));
		assertEquals("默认分组", ((TextView) screen.findViewById(R.id.groupNameTv)).getText().toString());
		// With members present the empty view stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.noDataView).getVisibility());
		View bar = screen.findViewById(R.id.sidebar); // keys W Z: a touch on Z selects 赵六
		long t = SystemClock.uptimeMillis();
		// Just below the bar's middle, offset by 10 dp scaled by the screen density; with keys W
		// above and Z below, this lands on Z.
		float z = bar.getHeight() / 2f + 10 * bar.getResources().getDisplayMetrics().density;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, z, 0));
		// Selection moves to row 1, the customer under Z.
		TestSupport.waitFor(() -> list.getSelectedItemPosition() == 1);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping row 0 opens that customer's detail.
		assertEquals(wang, ((Contacts) detail.getSerializableExtra("customer.item")).id);
		screen.findViewById(R.id.addImg).performClick();
		// The add button passes this group's id on to the batch screen.
		assertEquals(def, shadowOf(screen).getNextStartedActivity().getStringExtra("groupId"));
		screen.findViewById(R.id.ab_back).performClick();
		// Back closes the screen and the tabs return to the first one.
		assertTrue(screen.isFinishing());
		TestSupport.waitFor(() -> tabs.getFragment(0).isVisible() && tabs.getFragment(2).isHidden()); // back on the first tab

		assertEquals(2, ((ListView) group("-1", "默认分组").findViewById(R.id.listview)).getCount()); // groups known: found at once
		// A name matching no group shows a toast and hides the add button.
		GroupContactsActivity none = group("-1", "没有的组");
		TestSupport.waitFor(() -> "该组不存在，联系管理员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, none.findViewById(R.id.addImg).getVisibility());
		// A group that exists but has no members shows the no-data view.
		assertEquals(View.VISIBLE, group(addGroup("空组"), "空组").findViewById(R.id.noDataView).getVisibility());
	}

	/**
	 * Adds customers to a group from its screen, choosing one in the list and one through search,
	 * and merges both choices.
	 */
	@Test
	public void addCustomersToAGroupWithASearch() throws Exception {
		TestSupport.login("u27");
		String g = addGroup("老客户");
		String sun = addCustomer("孙一", "13800000271", null);
		addCustomer("周二", "13800000272", null);
		String wu = addCustomer("吴三", "13800000273", null);
		putInGroup(g, sun);
		loadCache();
		// The cache was filled above, so the members show at once without waiting.
		GroupContactsActivity screen = group(g, "老客户");
		ListView members = screen.findViewById(R.id.listview);
		assertEquals("孙一", names(members));
		screen.findViewById(R.id.addImg).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		BatchChooseCustomerForGroupActivity batch = open(BatchChooseCustomerForGroupActivity.class, choose);
		ListView list = batch.findViewById(R.id.listview);
		TextView done = batch.findViewById(R.id.ab_right);
		assertEquals("吴三 周二", names(list)); // those not yet in the group
		// The count in the search bar covers only customers outside the group.
		assertEquals("搜索客户(共2位)", ((TextView) batch.findViewById(R.id.searchCustomTv)).getText().toString());
		// Ticks row 1; the confirm text then counts one choice.
		list.performItemClick(null, 1, 0);
		assertEquals("完成(1)", done.getText().toString());

		batch.findViewById(R.id.search).performClick();
		Intent find = shadowOf(batch).getNextStartedActivity();
		BatchGroupSearchActivity search = open(BatchGroupSearchActivity.class, find);
		((EditText) search.findViewById(R.id.et_search)).setText("wu");
		ListView found = search.findViewById(R.id.listview);
		// Search matches pinyin, so wu finds 吴三.
		assertEquals("吴三", names(found));
		found.performItemClick(null, 0, 0);
		TextView ok = search.findViewById(R.id.btn_ok);
		// The search screen counts only the choices made in it.
		assertEquals("完成(1)", ok.getText().toString());
		((EditText) search.findViewById(R.id.et_search)).setText("wux"); // typed on: 吴三 no longer shown, still chosen
		ok.performClick();
		assertTrue(search.isFinishing());
		// The search result is handed back the way Android would deliver it.
		shadowOf(batch).receiveResult(find, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// The list's earlier choice plus the one from search makes two.
		assertEquals("完成(2)", done.getText().toString());

		done.performClick();
		TestSupport.waitFor(batch::isFinishing);
		// This result code tells the group screen that customers were added.
		assertEquals(GroupContactsActivity.RESULT_CODE_ADD_CUSTOMER, shadowOf(batch).getResultCode());
		// Cache and server both put the customer in the group.
		assertEquals("老客户|老客户", cached(wu).getGroups() + "|" + serverGroups(wu));
		shadowOf(screen).receiveResult(choose, shadowOf(batch).getResultCode(), null);
		// Members reload after the result, ordered by index letter: S, W, Z.
		assertEquals("孙一 吴三 周二", names(members));
	}

	/**
	 * Two cache operations run directly, without screens: adding a bare group id, and replacing
	 * one customer's groups.
	 */
	@Test
	public void cacheTakesABareGroupIdAndDropsUnknownIds() throws Exception {
		TestSupport.login("u28");
		String a = addGroup("A组");
		String b = addGroup("B组");
		String c1 = addCustomer("甲", "13800000281", null);
		putInGroup(a, c1);
		// The cache must be filled first, since both operations change cached customers.
		loadCache();
		ContactsDataManager m = ContactsDataManager.getInstance();
		// one bare group id, as BatchChoose passes it, added without doubling
		m.addNewCustomerInGroups("[\"" + c1 + "\"]", b);
		// The same call again must not list B组 twice.
		m.addNewCustomerInGroups("[\"" + c1 + "\"]", b);
		// The customer keeps A组 and gains B组, in the order the groups are cached.
		assertEquals("A组 | B组", cached(c1).getGroups());
		// one customer's groups replaced, ids not known locally dropped
		m.replaceGroupsForCustomer("[\"" + b + "\",\"999999\"]", "[\"" + c1 + "\"]");
		// After the replacement only B组 remains: A组 is dropped and the unknown id is ignored.
		assertEquals("B组", cached(c1).getGroups());
	}
}
