/*
 * Tests the customer detail screen and the note, policy, group and edit screens it opens, all
 * against the test server reached through MainHandle calls wrapped in TestSupport.send. Each test
 * signs in as its own uid, so a fresh account holds only the customers that test adds. Server
 * answers arrive asynchronously, so checks poll with TestSupport.waitFor until the shown text
 * matches. The helpers render screens as strings: popup() and menu() reach the popup menus and
 * confirm boxes, row() builds adapter rows directly, and notes() and policies() flatten the lists.
 * PlaceGeocoder makes every geocoder lookup return one fixed address, and setLocation decides
 * whether any location is known at all.
 */
package com.cyraren.baobao.detail;

import static com.cyraren.baobao.TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.activity.add.ManualAddActivity;
import com.cyraren.baobao.personcontact.activity.customer.CustomerDetailActivity;
import com.cyraren.baobao.personcontact.activity.customer.CustomerNoteFragment;
import com.cyraren.baobao.personcontact.activity.customer.InsuranceEditActivity;
import com.cyraren.baobao.personcontact.activity.customer.InsuranceManageFragment;
import com.cyraren.baobao.personcontact.activity.customer.NoteAddActivity;
import com.cyraren.baobao.personcontact.activity.grouping.GroupActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.CustomerDetailBaseMsgData;
import com.cyraren.baobao.personcontact.model.CustomerNoteItem;
import com.cyraren.baobao.personcontact.model.Group;
import com.cyraren.baobao.personcontact.model.NoteItem;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.view.dialog.BottomSelectPopwindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomerDetailTest.PlaceGeocoder.class)
public class CustomerDetailTest extends AppTestBase {
	static StringEntity json(JSONObject o) throws Exception {
		// Encodes as UTF-8 so that the Chinese names and addresses reach the server intact.
		return new StringEntity(o.toString(), "UTF-8");
	}

	/** Signs uid in, adds the customer and returns it as the customer list holds it. */
	static Contacts customer(String uid, JSONObject body) throws Exception {
		TestSupport.login(uid);
		TestSupport.addCustomer(body);
		// Taking entry 0 relies on the freshly signed-in uid having no customer except the one
		// just added.
		return JSONParseUtils.parseCustomers(send(cb -> MainHandle.customers(cb))).get(0);
	}

	/** The detail screen as a tap in the customer list opens it, once the header has loaded. */
	static CustomerDetailActivity open(Contacts c) {
		// Passes the customer under the same extra the list uses, "customer.item".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("customer.item", c);
		CustomerDetailActivity a = Robolectric.buildActivity(CustomerDetailActivity.class, intent).setup().get();
		// The groups label stays empty until the header data arrives; even a customer without
		// groups then shows "暂无分组", so a non-empty label marks the load.
		TestSupport.waitFor(() -> a.mTv_groups.length() > 0);
		return a;
	}

	static View popup() {
		// Menus and confirm boxes are popup windows, so this returns whichever was shown last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the row's menu icon, then the menu entry (0 edit, 1 delete). */
	static void menu(View row, int entry) {
		row.findViewById(R.id.iv_edit).performClick();
		((ListView) popup().findViewById(R.id.listview)).performItemClick(null, entry, 0);
	}

	static View row(ListView list, int i) {
		// Passing no convertView builds a fresh row from the adapter's current data, even when the
		// ListView itself has not laid it out.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void headerCallSmsAndPullDown() throws Exception {
		Contacts c = customer("d18", new JSONObject().put("name", "王五").put("mobileNo", "13800000018"));
		CustomerDetailActivity a = open(c);
		assertEquals("王五 13800000018 暂无分组", a.mTv_name.getText() + " " + a.mTv_phone.getText() + " " + a.mTv_groups.getText());
		// With no photo on the server, the header shows the default head drawable.
		assertEquals(R.drawable.icon_default_head, shadowOf(a.mIv_icon.getDrawable()).getCreatedFromResId());
		a.mIv_call.performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:13800000018", call.getAction() + " " + call.getDataString());
		a.mIv_send_msg.performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000018", sms.getAction() + " " + sms.getDataString());

		// meanwhile on the server: a photo, two groups, a note and a policy; a pull down shows them
		StringEntity photo = json(new JSONObject().put("name", "王五").put("mobileNo", "13800000018").put("headImgDataUrl",
				"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		// Uploads the photo as a data URL within the customer's record.
		send(cb -> MainHandle.uploadCustomers(c.id, photo, cb));
		send(cb -> MainHandle.groups("d18", "VIP", cb));
		JSONArray gids = new JSONArray();
		// Collects every group id, including the account's default group, so that the customer
		// joins both 默认分组 and VIP.
		for (Group g : JSONParseUtils.getGroupItems(send(cb -> MainHandle.groups(cb)))) {
			gids.put(g.id);
		}
		send(cb -> MainHandle.updateGroup(gids.toString(), "[" + c.id + "]", cb));
		send(cb -> MainHandle.addNote(c.id, "回访", null, null, null, cb));
		send(cb -> MainHandle.addInsurance(c.id, "寿险", "2024-01-02", "1000", "0", cb));
		ViewGroup refresh = (ViewGroup) a.findViewById(R.id.refresh_scrollview);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// The y value follows min(i, 2): down at 10, moves to 110 and 210, and up at 210,
			// which is a 200-pixel pull that starts the refresh.
			refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, 10 + 100 * Math.min(i, 2), 0));
		}
		// The scroll view's first child is the pull-down header, and its text shows that a refresh
		// is running.
		TextView header = (TextView) refresh.getChildAt(0);
		assertEquals("正在刷新...", header.getText().toString());
		// One pull reloads groups, notes and policies together; the policy total equals the single
		// premium of 1000.
		TestSupport.waitFor(() -> a.mTv_groups.getText().toString().equals("默认分组 | VIP")
				&& notes((ListView) a.findViewById(R.id.listview_date)).equals("回访,")
				&& policies(a).equals("寿险 2024-01-02 1000 未设置提醒;1000"));
		assertEquals(View.GONE, header.getVisibility());
		// The photo loads after the rest, so it is awaited separately until the drawable no longer
		// comes from the default resource.
		TestSupport.waitFor(() -> shadowOf(a.mIv_icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_default_head);
	}

	@Test
	public void withoutItsDetailsCallTakesTheListedNumberAndGroupEditWaits_aRecreatedScreenHasThreeTabs_closedEarlyItDoesNotCrash() throws Exception {
		TestSupport.login("d16");
		Contacts gone = new Contacts(); // no such customer on the server: the details never arrive
		gone.id = "404";
		gone.mobileNo = "13800000016";
		ActivityController<CustomerDetailActivity> screen = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivity.class).putExtra("customer.item", gone)).setup();
		CustomerDetailActivity a = screen.get();
		// The details request for id 404 fails, and this toast marks that it has answered.
		TestSupport.waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
		a.mIv_call.performClick();
		// The call falls back to the number in the list item that opened the screen.
		assertEquals("tel:13800000016", shadowOf(a).getNextStartedActivity().getDataString());
		((ViewGroup) a.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.iv_edit).performClick(); // the details tab's
		// Without details the group edit icon starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Creating the fragment before recreate() mimics the system restoring it; the screen must
		// still end up with exactly its three tabs.
		Fragment.instantiate(a, InsuranceManageFragment.class.getName()); // as the system makes it again
		screen.recreate();
		assertEquals(3, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());

		try (Socket slow = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) { // an unfinished upload holds the server
			// The header announces 9 body bytes but only one is sent, so the server keeps waiting
			// on this connection while the socket stays open.
			slow.getOutputStream().write("POST / HTTP/1.1\r\nContent-Length: 9\r\n\r\n{".getBytes());
			screen = Robolectric.buildActivity(CustomerDetailActivity.class, screen.getIntent()).setup();
			// Destroyed while its note and policy requests are still pending.
			screen.pause().stop().destroy(); // closed before its notes and policies answer: their refresh ends quietly
		}
		long closed = System.currentTimeMillis();
		// Keeps the test alive for a second after closing, so any late answer to the destroyed
		// screen runs within the test and a crash would surface here.
		TestSupport.waitFor(() -> System.currentTimeMillis() - closed > 1000);
	}

	@Test
	public void detailsTabAndItsEditIcons() throws Exception {
		// The work address has four parts and the home address has no area, so the two are shown
		// with four and three words.
		JSONObject work = new JSONObject().put("province", "广东省").put("city", "广州市").put("area", "天河区").put("address", "体育西路1号");
		Contacts c = customer("d20", new JSONObject().put("name", "赵六").put("mobileNo", "13800000020").put("companyName", "平安")
				.put("position", "经理").put("birthday", "1980-05-06").put("carInfo", "粤A12345").put("companyAddress", work)
				.put("homeAddress", new JSONObject().put("province", "北京市").put("city", "朝阳区").put("address", "建国路")));
		// The account's first group, shown later as 默认分组.
		Group g = JSONParseUtils.getGroupItems(send(cb -> MainHandle.groups(cb))).get(0);
		send(cb -> MainHandle.updateGroup("[" + g.id + "]", "[" + c.id + "]", cb));
		CustomerDetailActivity a = open(c);
		View details = ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0); // DetailMsgFragment's
		String shown = "";
		for (int id : new int[] { R.id.et_company, R.id.et_work, R.id.tv_birthday, R.id.tv_company_address, R.id.tv_home_address,
				R.id.et_car_msg, R.id.tv_groups }) {
			shown += text(details, id) + "|";
		}
		// Address parts are joined with single spaces, in the order province, city, area, street.
		assertEquals("平安|经理|1980-05-06|广东省 广州市 天河区 体育西路1号|北京市 朝阳区 建国路|粤A12345|默认分组|", shown);

		details.findViewById(R.id.iv_edit).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		// Group mode 1 comes with the customer's current group ids, so they start ticked.
		assertEquals(GroupActivity.class.getName() + " 1 [" + g.id + "]", choose.getComponent().getClassName() + " "
				+ choose.getIntExtra("group.mode", 0) + " " + choose.getStringArrayListExtra("group.ids")); // its groups ticked
		// Clears the groups on the server first, so the reload that the result triggers must show
		// "暂无分组".
		send(cb -> MainHandle.updateGroup("[]", "[" + c.id + "]", cb));
		// Result code 3 from the group screen makes the details tab reload its groups.
		shadowOf(a).receiveResult(choose, 3, null);
		TestSupport.waitFor(() -> text(details, R.id.tv_groups).equals("暂无分组"));

		details.findViewById(R.id.iv_edit_msg).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		CustomerDetailBaseMsgData data = (CustomerDetailBaseMsgData) edit.getSerializableExtra("base.msg.data");
		// Edit mode 2 receives the full detail data, including the nested company address, e.g.
		// area 天河区.
		assertEquals(ManualAddActivity.class.getName() + " 2 " + c.id + " 赵六 天河区", edit.getComponent().getClassName() + " "
				+ edit.getIntExtra("mode", 0) + " " + data.id + " " + data.name + " " + data.companyAddressData.area);
		StringEntity changed = json(new JSONObject().put("name", "赵六").put("mobileNo", "13800000020").put("companyName", "太平"));
		send(cb -> MainHandle.uploadCustomers(c.id, changed, cb));
		// Result code 1 from the edit screen reloads the details, which now show the new company
		// name.
		shadowOf(a).receiveResult(edit, 1, null);
		TestSupport.waitFor(() -> text(details, R.id.et_company).equals("太平"));
	}

	@Test
	public void menuOpensItsScreensAndTabsSwitch() throws Exception {
		Contacts c = customer("d22", new JSONObject().put("name", "孙七").put("mobileNo", "13800000022"));
		CustomerDetailActivity a = open(c);
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.indicator_tab);
		// marks[t] is a view found only on tab t: 0 notes, 1 details, 2 policies.
		int[] marks = { R.id.listview_date, R.id.et_company, R.id.tv_total_free }; // notes, details, policies
		for (int t : new int[] { 1, 2, 0 }) {
			tabs.getChildAt(t).performClick();
			// Lets the tab switch finish before visibility is checked.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < 3; i++) {
				// Exactly the chosen tab's mark is shown and the other two are hidden.
				assertEquals(i == t, a.findViewById(marks[i]).isShown());
			}
		}
		String[] items = { "新增保单 InsuranceEditActivity", "分组 GroupActivity", "编辑信息 ManualAddActivity" };
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.view_right_icon).performClick();
			ListView menu = (ListView) popup().findViewById(R.id.listview);
			menu.performItemClick(null, i, 0);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(items[i], ((BottomSelectPopwindow.ChoiceItem) menu.getAdapter().getItem(i)).name + " "
					+ next.getComponent().getClassName().replaceAll(".*\\.", ""));
			if (i == 0) {
				// Adding a policy starts the policy screen in mode 2, with the customer's id as
				// cid.
				assertEquals("2 " + c.id, next.getIntExtra("mode", 0) + " " + next.getStringExtra("cid"));
			}
		}
	}

	/** The phone's geocoder, knowing one place (Robolectric's answers only per Geocoder instance). */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Ignores the coordinates and maxResults, so any known location geocodes to this single
		 * address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("广东省");
			a.setLocality("广州市");
			a.setSubLocality("天河区");
			a.setAddressLine(0, "体育西路1号");
			return Collections.singletonList(a);
		}
	}

	static void setLocation(boolean known) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(23.13);
		l.setLongitude(113.32);
		Object lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A null last-known location stands for a place the phone cannot determine.
		shadowOf((LocationManager) lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, known ? l : null);
	}

	static String day(int daysAgo, String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Formats in Locale.CHINA so that the EEEE pattern yields the Chinese weekday the screen
		// shows.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(cal.getTime());
	}

	/** The contents of the listed notes, day by day. */
	static String notes(ListView days) {
		String s = "";
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			for (NoteItem n : ((CustomerNoteItem) days.getAdapter().getItem(i)).mNoteItems) {
				// Each note ends with a comma, e.g. "回访客户,初次拜访," for two notes.
				s += n.content + ",";
			}
		}
		return s;
	}

	@Test
	public void addEditAndDeleteNotes() throws Exception {
		// With a known location, the note screen fills in its address from PlaceGeocoder.
		setLocation(true);
		Contacts c = customer("d19", new JSONObject().put("name", "周八").put("mobileNo", "13800000019"));
		send(cb -> MainHandle.addNote(c.id, "初次拜访", null, null, null, cb));
		CustomerDetailActivity a = open(c);
		ListView days = (ListView) a.findViewById(R.id.listview_date);
		a.findViewById(R.id.layout_add_note).performClick();
		NoteAddActivity add = Robolectric.buildActivity(NoteAddActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		View ok = add.findViewById(R.id.view_right_text);
		// The address is looked up asynchronously, so the test waits for it to appear.
		TestSupport.waitFor(() -> text(add.getWindow().getDecorView(), R.id.address).equals("广东省 广州市 天河区 体育西路1号"));
		// Saving stays disabled until the note has content.
		assertFalse(ok.isEnabled());
		((EditText) add.findViewById(R.id.et_content)).setText("回访客户");
		assertTrue(ok.isEnabled());
		ok.performClick();
		// Both the finished screen and the reloaded list are required, since the list refreshes
		// only after the save answers.
		TestSupport.waitFor(() -> add.isFinishing() && notes(days).equals("回访客户,初次拜访,"));
		View today = row(days, 0);
		// A day row shows the date and its weekday, here today's.
		assertEquals(day(0, "yyyy-MM-dd EEEE"), text(today, R.id.tv_date) + " " + text(today, R.id.tv_week));
		ListView notes = (ListView) today.findViewById(R.id.listview_notes);
		assertEquals("回访客户|广东省 广州市 天河区 体育西路1号|初次拜访", text(row(notes, 0), R.id.tv_note_title) + "|"
				+ text(row(notes, 0), R.id.tv_address) + "|" + text(row(notes, 1), R.id.tv_note_title)); // newest first

		setLocation(false); // no place known: "未知"
		// Entry 0 of the first note's menu edits the newest note.
		menu(row(notes, 0), 0);
		NoteAddActivity edit = Robolectric.buildActivity(NoteAddActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.et_content);
		// The edit screen keeps the content but looks up the place again, and now gets 未知.
		assertEquals("回访客户 未知", content.getText() + " " + text(edit.getWindow().getDecorView(), R.id.address));
		content.setText("已签单");
		edit.findViewById(R.id.view_right_text).performClick();
		TestSupport.waitFor(() -> edit.isFinishing() && notes(days).equals("已签单,初次拜访,"));

		// Entry 1 of the second note's menu deletes 初次拜访.
		menu(row((ListView) row(days, 0).findViewById(R.id.listview_notes), 1), 1);
		TestSupport.waitFor(() -> popup().findViewById(R.id.tv_msg) != null); // the delete broadcast reaches the list
		assertEquals("是否确认删除", text(popup(), R.id.tv_msg));
		popup().findViewById(R.id.tv_ok).performClick();
		TestSupport.waitFor(() -> notes(days).equals("已签单,"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		a.sendBroadcast(new Intent(CustomerNoteFragment.INTENT_ACTION_REFRESH_NOTE_LIST)); // the list empties, and knows it
		// Runs only the broadcast's task, then checks that the ListView's count already agrees
		// with its adapter's before the reload answers.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(days.getAdapter().getCount(), days.getCount());
		TestSupport.waitFor(() -> notes(days).equals("已签单,"));
	}

	@Test
	public void twoNotesAddedInTouchModeLeaveTheScreenAtRest() throws Exception {
		// Touch mode changes focus handling, which decides here whether layout settles.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone is once it was tapped
		CustomerDetailActivity a = open(customer("d19c", new JSONObject().put("name", "郑十").put("mobileNo", "13800000219")));
		ListView days = (ListView) a.findViewById(R.id.listview_date);
		for (String content : new String[] {"初次拜访", "回访客户"}) {
			a.findViewById(R.id.layout_add_note).performClick();
			NoteAddActivity add = Robolectric.buildActivity(NoteAddActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			((EditText) add.findViewById(R.id.et_content)).setText(content);
			add.findViewById(R.id.view_right_text).performClick();
			// one task at a time, the server's answers coming in between, up to a bound: a layout that asks for layout
			// again without end fails here instead of hanging
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			// With 250 steps of 20 ms, the screen has about five seconds to become idle with the
			// new note listed first.
			for (int steps = 0; !(looper.isIdle() && notes(days).startsWith(content)); steps++) {
				assertTrue("the main looper does not come to rest", steps < 250);
				if (!looper.isIdle()) {
					looper.runOneTask();
				}
				Thread.sleep(20);
			}
		}
		assertEquals("回访客户,初次拜访,", notes(days));
	}

	static NoteItem note(int daysAgo, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		NoteItem n = new NoteItem();
		// Dropping the remainder of 60000 ms keeps whole minutes, so the note's time always shows
		// seconds as 00.
		n.createTime = String.valueOf(cal.getTimeInMillis() / 60000 * 60000);
		return n;
	}

	@Test
	public void notesAreGroupedByDayAndDeletedByTheirIndex() throws Exception {
		Contacts c = customer("d19b", new JSONObject().put("name", "吴九").put("mobileNo", "13800000119"));
		CustomerDetailActivity a = open(c);
		// The grouping method and the fragment that owns it are private, so they are reached
		// through reflection.
		Field f = CustomerDetailActivity.class.getDeclaredField("mCustomerNoteFragment");
		f.setAccessible(true);
		Method group = CustomerNoteFragment.class.getDeclaredMethod("categoryNoticeItems", List.class);
		group.setAccessible(true);
		// Two of the notes are from today and one from yesterday, giving two day rows.
		group.invoke(f.get(a), Arrays.asList(note(0, 10, 30), note(0, 8, 15), note(1, 20, 0))); // newest first, as loaded

		ListView days = (ListView) a.findViewById(R.id.listview_date);
		String shown = "";
		for (int i = 0; i < days.getAdapter().getCount(); i++) {
			CustomerNoteItem d = (CustomerNoteItem) days.getAdapter().getItem(i);
			shown += d.date + " " + d.weekDay;
			for (NoteItem n : d.mNoteItems) {
				shown += " " + n.createHour + "#" + n.index;
			}
			shown += ";";
		}
		// Indexes run across days in load order, so yesterday's only note keeps index 2.
		assertEquals(day(0, "yyyy-MM-dd EEEE") + " 10:30:00#0 08:15:00#1;" + day(1, "yyyy-MM-dd EEEE") + " 20:00:00#2;", shown);

		// Deleting from a day row sends the note's overall index, not its position within that
		// day.
		menu(row((ListView) row(days, 1).findViewById(R.id.listview_notes), 0), 1); // delete yesterday's note
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent delete = sent.get(sent.size() - 1);
		// The delete broadcast carries index 2 and the customer id under "mCid".
		assertEquals(CustomerNoteFragment.INTENT_ACTION_DELETE_NOTE + " 2 " + c.id,
				delete.getAction() + " " + delete.getIntExtra("index", -1) + " " + delete.getStringExtra("mCid"));
	}

	/** Opens the screen's reminder picker, turns it to row index and confirms. */
	static void pickReminder(Activity a, int index) {
		// Row index 3 yields a reminder that starts 3 days ahead, shown as 提前3天开始提醒, while index 0
		// yields 未设置提醒.
		a.findViewById(R.id.tv_notice_time).performClick();
		((NumberPicker) popup().findViewById(R.id.picker_days)).setValue(index);
		popup().findViewById(R.id.tv_ok).performClick();
	}

	/** The policy rows as "name date premium reminder;", then the total. */
	static String policies(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			for (int id : new int[] { R.id.tv_insurance_name, R.id.tv_insurance_date, R.id.tv_insurance_cost, R.id.tv_is_noticed }) {
				sb.append(text(row(list, i), id)).append(id == R.id.tv_is_noticed ? ";" : " ");
			}
		}
		// The total follows the rows, e.g. "车险 2023-03-01 500.5 未设置提醒;500.5".
		return sb + text(a.getWindow().getDecorView(), R.id.tv_total_free);
	}

	@Test
	public void addEditAndDeletePolicies() throws Exception {
		Contacts c = customer("d21", new JSONObject().put("name", "郑十").put("mobileNo", "13800000021"));
		send(cb -> MainHandle.addInsurance(c.id, "车险", "2023-03-01", "500.5", "0", cb));
		CustomerDetailActivity a = open(c);
		TestSupport.waitFor(() -> policies(a).equals("车险 2023-03-01 500.5 未设置提醒;500.5"));

		a.findViewById(R.id.layout_insurance_add).performClick();
		// Builds the policy screen from the intent the add button started.
		InsuranceEditActivity add = Robolectric.buildActivity(InsuranceEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.et_name)).setText("寿险");
		add.findViewById(R.id.tv_commit_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (2024, 0, 2) gives 2024-01-02.
		date.updateDate(2024, 0, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the button's message
		((EditText) add.findViewById(R.id.et_payment)).setText("1000");
		pickReminder(add, 3);
		add.findViewById(R.id.view_right_text).performClick();
		// The total adds both premiums, 1000 + 500.5 = 1500.5, and the new policy is listed first.
		TestSupport.waitFor(() -> add.isFinishing()
				&& policies(a).equals("寿险 2024-01-02 1000 已设置提醒;车险 2023-03-01 500.5 未设置提醒;1500.5")); // newest first

		menu(row((ListView) a.findViewById(R.id.listview), 0), 0);
		InsuranceEditActivity edit = Robolectric.buildActivity(InsuranceEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		View form = edit.getWindow().getDecorView();
		// The edit form is filled from the policy, including its reminder of 3 days.
		assertEquals("寿险 2024-01-02 1000 提前3天开始提醒", text(form, R.id.et_name) + " " + text(form, R.id.tv_commit_time) + " "
				+ text(form, R.id.et_payment) + " " + text(form, R.id.tv_notice_time));
		((EditText) edit.findViewById(R.id.et_payment)).setText("2000");
		pickReminder(edit, 0);
		edit.findViewById(R.id.view_right_text).performClick();
		TestSupport.waitFor(() -> edit.isFinishing()
				&& policies(a).equals("寿险 2024-01-02 2000 未设置提醒;车险 2023-03-01 500.5 未设置提醒;2500.5"));

		// Row 1 is the older policy, 车险, so deleting it leaves a total of 2000.
		menu(row((ListView) a.findViewById(R.id.listview), 1), 1);
		TestSupport.waitFor(() -> popup().findViewById(R.id.tv_msg) != null); // the delete broadcast reaches the list
		assertEquals("是否确认删除", text(popup(), R.id.tv_msg));
		popup().findViewById(R.id.tv_ok).performClick();
		TestSupport.waitFor(() -> policies(a).equals("寿险 2024-01-02 2000 未设置提醒;2000"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void policyNeedsEveryFieldAndPickerGivesDays() throws Exception {
		TestSupport.waitForConfig();
		Intent intent = new Intent().putExtra(InsuranceEditActivity.ARG_MODE, InsuranceEditActivity.MODE_ADD);
		InsuranceEditActivity e = Robolectric.buildActivity(InsuranceEditActivity.class, intent).setup().get();
		String[] refusals = { "请输入姓名", "请选择成交日期", "请输入年交保费", "请选择提醒时间" };
		int[] fields = { R.id.et_name, R.id.tv_commit_time, R.id.et_payment };
		// Each save refuses with the first empty field's message; the loop then fills that field,
		// so the four messages arrive in form order.
		for (int i = 0; i < refusals.length; i++) {
			e.findViewById(R.id.view_right_text).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			// The reminder is never picked, so the last refusal asks for it.
			if (i < fields.length) {
				((TextView) e.findViewById(fields[i])).setText(i == 1 ? "2024-01-02" : "1");
			}
		}
	}
}
