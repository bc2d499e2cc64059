/*
 * Drives the customer form through Robolectric against the test server: adding from the list tab,
 * editing and deleting from the detail screen, and refusing a phone number another customer
 * already has. Static helpers read the latest popup, tap its list rows, type into fields and read
 * the server's customer list and photos, and PickersTest reuses them. Screens are chained by
 * taking the intent an activity started last and building the next activity from it. Each test
 * logs in as its own user, and the @Before step resets the shared contacts cache so one test's
 * customers are not counted in the next.
 */
package com.cyraren.baobao.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.activity.MainTabActivity;
import com.cyraren.baobao.personcontact.activity.add.ManualAddActivity;
import com.cyraren.baobao.personcontact.activity.customer.CustomerDetailActivity;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.CustomerDetailData;
import com.cyraren.baobao.personcontact.model.CustomerDetailBaseMsgData;
import com.cyraren.baobao.personcontact.utils.ContactUtils;
import com.cyraren.baobao.service.MainHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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

/** Adding, editing and deleting a customer (ManualAddActivity), and its duplicate-phone rule. */
@RunWith(RobolectricTestRunner.class)
public class ManualAddTest extends AppTestBase {
	/** As in a new app process: the phone's contacts, and nothing cached by an earlier test. */
	@Before
	public void fresh() {
		// Runs before every test and resets only shared static state, which is why PickersTest can
		// call it on a throwaway instance.
		TestSupport.registerContacts();
		// Replaces the cached customers with an empty list, so a count such as 共0位 starts from
		// nothing rather than from an earlier test's data.
		ContactsDataManager.getInstance().updateLocalContacts(new ArrayList<Contacts>());
	}

	/**
	 * Every helper reads the popup the shadowed application saw last, so it always acts on the
	 * most recently opened popup and can't reach an older one.
	 */
	static PopupWindow popup() {
		return shadowOf(MainApp.mainApp).getLatestPopupWindow();
	}

	/**
	 * The cast to TextView fits the message, OK and cancel views of the confirm popup that the
	 * tests read and tap.
	 */
	static TextView popupView(int id) {
		return (TextView) popup().getContentView().findViewById(id);
	}

	/** Taps a row of the BottomSelectPopwindow shown last. */
	static void choose(int index) {
		((ListView) popup().getContentView().findViewById(R.id.listview)).performItemClick(null, index, index);
	}

	/**
	 * Sets the text directly instead of simulating key presses; the form reads the fields only
	 * when save is clicked.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * TestSupport.send turns the callback request into its response body; the customers array of
	 * that object is returned. Tests read index 0 right after making a single customer under a
	 * fresh login.
	 */
	static JSONArray serverCustomers() throws Exception {
		return new JSONObject(TestSupport.send(cb -> MainHandle.customers(cb))).getJSONArray("customers");
	}

	/** The photo the server serves at url, checking its type. */
	static byte[] photo(String url, String type) throws Exception {
		// The URL is the headImgUrl the server returned. The content type is checked before any
		// bytes are read, so a photo stored with the wrong type fails here.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(type, conn.getContentType());
		try (InputStream in = conn.getInputStream()) {
			// Reads the body to its end, so the caller can compare the whole photo.
			return in.readAllBytes();
		}
	}

	/**
	 * Creates the customer on the server without the form and returns its id, which tests later
	 * compare against intent extras and server data.
	 */
	static String create(String json) throws Exception {
		return TestSupport.addCustomer(new JSONObject(json));
	}

	/**
	 * Builds the intent the detail screen would send to open the form in edit mode (mode 2). Only
	 * id, name and phone are set; every other field keeps its default.
	 */
	static Intent editIntent(String id, String name, String phone) {
		CustomerDetailData d = new CustomerDetailData();
		d.id = id;
		d.name = name;
		d.mobileNo = phone;
		return new Intent(MainApp.mainApp, ManualAddActivity.class).putExtra("mode", 2)
				.putExtra("base.msg.data", new CustomerDetailBaseMsgData(d));
	}

	/**
	 * Follows the add flow end to end: open the customer tab, open the + menu, check that back
	 * asks before discarding, pick a photo, then save while required fields are still missing
	 * until both are filled.
	 */
	@Test
	public void addCustomerFromTheListTab() throws Exception {
		TestSupport.login("u-add");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_add_view).performClick();
		// Waits until the count shows zero, so loading has finished before the + menu is used.
		TestSupport.waitFor(() -> text(tabs, R.id.searchCustomTv).contains("共0位"));
		tabs.findViewById(R.id.addImg).performClick();
		// Row 0 of the + menu starts the manual add form, whose intent is built into an activity
		// below.
		choose(0);
		ManualAddActivity add = Robolectric.buildActivity(ManualAddActivity.class,
				shadowOf(tabs).getNextStartedActivity()).setup().get();
		// Back on a fresh form still shows the discard confirmation, and cancelling it must leave
		// the form open.
		add.findViewById(R.id.ab_back).performClick();
		assertEquals("确定要放弃此次编辑", popupView(R.id.tv_msg).getText().toString());
		popupView(R.id.tv_cancel).performClick();
		assertFalse(add.isFinishing());

		add.findViewById(R.id.iv_icon).performClick();
		// Row 1 of the icon menu starts a picker activity; its result is faked below with the temp
		// file's URI.
		choose(1);
		File photo = File.createTempFile("head", ".png");
		// Four known bytes go into the file so the upload can be compared byte for byte later.
		new FileOutputStream(photo).write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		TextView save = (TextView) add.findViewById(R.id.view_right_text);
		save.performClick();
		// Name is checked before phone, so a form with neither toasts the name message first.
		assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_name, "张三");
		save.performClick();
		assertEquals("请输入客户手机号码", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_phone, "13512340015");
		save.performClick();
		// Saving runs asynchronously: the form finishes only after the server accepts, and the
		// tab's count then rises to one.
		TestSupport.waitFor(() -> add.isFinishing());
		TestSupport.waitFor(() -> text(tabs, R.id.searchCustomTv).contains("共1位"));

		// only the filled fields are sent (the server adds id, createTime and groups), the photo as the picked file
		JSONObject c = serverCustomers().getJSONObject(0);
		// A TreeSet sorts the keys, so the comparison below does not depend on JSON key order.
		Set<String> keys = new TreeSet<String>();
		c.keys().forEachRemaining(keys::add);
		// Sex, birthday or address showing up here would mean the form sent a value the user never
		// entered.
		assertEquals("[createTime, groups, headImgUrl, id, mobileNo, name]", keys.toString());
		assertEquals("张三", c.getString("name"));
		// The served photo must match the four bytes written earlier and be served as image/png.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, photo(c.getString("headImgUrl"), "image/png"));
		// Saving also writes a phone contact. Exactly one row with this number and name shows it
		// was written once.
		Cursor phones = MainApp.mainApp.getContentResolver().query(Phone.CONTENT_URI, null,
				Phone.NUMBER + "=? and " + Phone.DISPLAY_NAME + "=?", new String[] { "13512340015", "张三" }, null);
		assertEquals(1, phones.getCount());
	}

	/**
	 * Edits a customer made on the server from its detail screen, then deletes it from a second
	 * form built from the same edit intent.
	 */
	@Test
	public void editAndDeleteFromTheDetail() throws Exception {
		TestSupport.login("u-edit");
		// Sex, birthday and home address are set on the server so the edit form can be checked to
		// show them.
		String id = create("{\"name\":\"孙八\",\"mobileNo\":\"13512340016\",\"sex\":\"M\",\"birthday\":\"1980-05-06\",\"homeAddress\":"
				+ "{\"province\":\"广东省\",\"city\":\"广州市\",\"area\":\"天河区\",\"address\":\"体育西路1号\"}}");
		Contacts item = new Contacts();
		item.id = id;
		item.name = "孙八";
		item.mobileNo = "13512340016";
		ContactUtils.addContacts(MainApp.mainApp, item); // the phone contact the add screen made
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent(MainApp.mainApp, CustomerDetailActivity.class).putExtra("customer.item", item)).setup().get();
		// The birthday appears only once the detail screen has loaded the full record, so the menu
		// is used after that.
		TestSupport.waitFor(() -> "1980-05-06".equals(text(detail, R.id.tv_birthday)));
		detail.findViewById(R.id.view_right_icon).performClick();
		// Row 2 of the detail menu opens the form in edit mode; this intent is kept and reused for
		// the delete pass.
		choose(2);
		Intent edit = shadowOf(detail).getNextStartedActivity();
		ManualAddActivity add = Robolectric.buildActivity(ManualAddActivity.class, edit).setup().get();
		// The stored code M is shown as 男 on the form.
		assertEquals("男", text(add, R.id.tv_sex));
		assertEquals("1980-05-06", text(add, R.id.tv_birthday));
		// The four address parts are joined with single spaces for display.
		assertEquals("广东省 广州市 天河区 体育西路1号", text(add, R.id.tv_home_address));
		type(add, R.id.et_name, "孙八九");
		type(add, R.id.et_phone, "13512340017");
		add.findViewById(R.id.view_right_text).performClick();
		TestSupport.waitFor(() -> add.isFinishing());
		// Result code 1 marks a saved edit; code 2 below marks a delete, which the detail screen
		// answers by finishing.
		assertEquals(1, shadowOf(add).getResultCode());
		JSONObject c = serverCustomers().getJSONObject(0);
		assertEquals("孙八九", c.getString("name"));
		// Fields the edit did not touch (address, sex) must keep their values on the server.
		assertEquals("天河区", c.getJSONObject("homeAddress").getString("area"));
		assertEquals("M", c.getString("sex"));
		// the phone contact, and the app's copy of it, take the new name and number
		assertTrue(ContactUtils.getContactId(MainApp.mainApp, "孙八九", "13512340017") > 0);
		assertNotNull(ContactUtils.getContactsByNamePhone("孙八九13512340017"));

		// A second form from the same intent starts from the original data, not from the activity
		// that just finished.
		ManualAddActivity again = Robolectric.buildActivity(ManualAddActivity.class, edit).setup().get();
		again.findViewById(R.id.btn_delete).performClick();
		assertEquals("是否确认删除", popupView(R.id.tv_msg).getText().toString());
		popupView(R.id.tv_ok).performClick();
		TestSupport.waitFor(() -> again.isFinishing());
		assertEquals(2, shadowOf(again).getResultCode());
		// The delete removed the only customer this user had on the server.
		assertEquals(0, serverCustomers().length());
		// Hands code 2 back as Android would; the detail screen must close because its customer is
		// gone.
		shadowOf(detail).receiveResult(edit, 2, null);
		assertTrue(detail.isFinishing());
	}

	/**
	 * The duplicate check in both modes: adding may match any customer with the phone, while
	 * editing must ignore the customer being edited.
	 */
	@Test
	public void aPhoneAnotherCustomerHasIsADuplicate() throws Exception {
		TestSupport.login("u-dup");
		String a = create("{\"name\":\"王一\",\"mobileNo\":\"13512340021\"}");
		String b = create("{\"name\":\"王二\",\"mobileNo\":\"13512340022\"}");
		// Both customers are loaded into the app before the form opens; the check below finds the
		// second one among them.
		TestSupport.loadCustomers();

		// add mode: any customer with the phone
		ManualAddActivity add = Robolectric.buildActivity(ManualAddActivity.class).setup().get();
		type(add, R.id.et_name, "王三");
		type(add, R.id.et_phone, "13512340022");
		add.findViewById(R.id.view_right_text).performClick();
		// The duplicate popup offers to open the existing customer instead of saving.
		assertEquals("该客户已存在", popupView(R.id.tv_msg).getText().toString());
		assertEquals("查看该客户", popupView(R.id.tv_ok).getText().toString());
		popupView(R.id.tv_ok).performClick();
		Intent open = shadowOf(add).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen is opened for the customer who owns the phone, identified by its
		// server id.
		assertEquals(b, ((Contacts) open.getSerializableExtra("customer.item")).id);

		// edit mode: another customer's phone is a duplicate, the customer's own is not
		ManualAddActivity edit = Robolectric.buildActivity(ManualAddActivity.class, editIntent(a, "王一", "13512340021")).setup().get();
		// b's phone typed into a's form must be refused.
		type(edit, R.id.et_phone, "13512340022");
		edit.findViewById(R.id.view_right_text).performClick();
		assertEquals("该客户已存在", popupView(R.id.tv_msg).getText().toString());
		// Cancel closes only the popup, so the form keeps the typed values for the retry below.
		popupView(R.id.tv_cancel).performClick();
		// Back to a's own phone: in edit mode the customer itself is not a duplicate, so this save
		// goes through.
		type(edit, R.id.et_phone, "13512340021");
		type(edit, R.id.et_company, "保宝");
		edit.findViewById(R.id.view_right_text).performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals(1, shadowOf(edit).getResultCode());
		// Still two customers: the save updated a instead of adding a third.
		assertEquals(2, serverCustomers().length());
	}
}
