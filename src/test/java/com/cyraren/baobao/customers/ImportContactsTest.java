/*
 * Drives the contact import screen against a test server and the phone's contacts provider. A
 * customer counts as already imported when either of its mobile numbers matches a phone number.
 * The remaining phone contacts are listed ticked and sorted by pinyin, with section letters.
 * Ticking rows or pressing the select-all toggle changes the import button's count and the
 * toggle's label. Importing uploads only the ticked contacts, finishes the screen, sets the
 * has_import preference and broadcasts a server reload of the customer list. rows() turns the
 * adapter's items into one comparable string.
 */
package com.cyraren.baobao.customers;

import static com.cyraren.baobao.TestSupport.addCustomer;
import static com.cyraren.baobao.customers.CustomerListTest.addPhoneContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.activity.ImportContactsActivity;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.utils.ContactUtils;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportContactsTest extends AppTestBase {
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Reads the adapter rather than the ListView's children, so rows that were never laid out
		// still count.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Contacts c = (Contacts) lv.getAdapter().getItem(i);
			// Each row becomes its name plus "+ " when ticked or "- " when not, e.g. "王五+ 赵六- ".
			sb.append(c.name).append(c.isChecked ? "+ " : "- ");
		}
		return sb.toString();
	}

	@Test
	public void importsTheTickedPhoneContactsThatAreNotCustomers() throws Exception {
		TestSupport.registerContacts();
		TestSupport.login("u28");
		addCustomer("张三", "13900000001", null);
		addCustomer(new JSONObject().put("name", "钱七").put("mobileNo", "13900000007").put("mobileNo2", "13900000002"));
		// Customers are loaded before any screen is built, because the later assertions expect 张三
		// and 李四 to be left out of the list.
		TestSupport.loadCustomers();
		// nothing on the phone: nothing to import
		ImportContactsActivity a = Robolectric.buildActivity(ImportContactsActivity.class).setup().get();
		// With no phone contacts the empty view shows, and the import button is disabled rather
		// than importing nothing.
		assertEquals(View.VISIBLE, a.findViewById(R.id.noDataView).getVisibility());
		assertFalse(a.findViewById(R.id.ab_right).isEnabled());

		// 张三 and 李四 are customers already (by the first and by the second number)
		addPhoneContact("赵六", "13900000004");
		addPhoneContact("张三", "13900000001");
		addPhoneContact("李四", "13900000002");
		addPhoneContact("王五", "13900000003");
		addPhoneContact("蒋七", "13900000005");
		// as the phone's own contacts app writes a name: its display name only
		ContentResolver phone = MainApp.mainApp.getContentResolver();
		// The raw contact is inserted directly, with no row of its own, so that its name exists
		// only as a StructuredName display name in the Data table.
		long raw = ContentUris.parseId(phone.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues name = new ContentValues();
		name.put(Data.RAW_CONTACT_ID, raw);
		name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.DISPLAY_NAME, "马九");
		phone.insert(Data.CONTENT_URI, name);
		ContentValues number = new ContentValues();
		number.put(Data.RAW_CONTACT_ID, raw);
		number.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		number.put(Phone.NUMBER, "13900000009");
		phone.insert(Data.CONTENT_URI, number);
		ContactUtils.getContacts(MainApp.mainApp).clear(); // read anew, as at the app's next start
		a = Robolectric.buildActivity(ImportContactsActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listview);
		TextView right = (TextView) a.findViewById(R.id.ab_right);
		TextView toggle = (TextView) a.findViewById(R.id.cancelAll);
		assertEquals(View.VISIBLE, a.findViewById(R.id.dataView).getVisibility());
		// 张三 matches a customer's first number and 李四 matches 钱七's second number, so four of the
		// six phone contacts remain, all ticked at first.
		assertEquals("蒋七+ 马九+ 王五+ 赵六+ ", rows(lv)); // in the phone's order: by pinyin
		assertEquals(Arrays.asList("J", "M", "W", "Z"), ((ContactsListAdapter) lv.getAdapter()).getSortKeyList());
		// The button's count is the number of ticked rows, here all 4.
		assertEquals("导入(4)", right.getText().toString());
		assertEquals("取消全选", toggle.getText().toString());

		// Position 2 is 王五; clicking it unticks it, so the count drops to 3 and the toggle offers
		// 全选 because not every row is ticked.
		lv.performItemClick(null, 2, 0);
		assertEquals("蒋七+ 马九+ 王五- 赵六+ ", rows(lv));
		assertEquals("导入(3) 全选", right.getText() + " " + toggle.getText());
		toggle.performClick();
		assertEquals("导入(4) 取消全选", right.getText() + " " + toggle.getText());
		// A second toggle unticks every row, and with nothing ticked the count disappears from the
		// label entirely.
		toggle.performClick();
		assertEquals("导入 全选", right.getText() + " " + toggle.getText());
		assertFalse(right.isEnabled());
		// Ticks 马九 (position 1) and 赵六 (position 3), giving 导入(2).
		lv.performItemClick(null, 1, 0);
		lv.performItemClick(null, 3, 0);
		assertEquals("导入(2)", right.getText().toString());

		right.performClick();
		ImportContactsActivity shown = a;
		// Waits for the upload to answer, which ends with the screen finishing.
		TestSupport.waitFor(shown::isFinishing);
		assertTrue(PreferencesHelper.getBoolean("has_import", false));
		// 张三 and 钱七 were on the server already; only the two ticked contacts were added, with 马九's
		// number read from its Data row.
		assertEquals("[张三/13900000001, 赵六/13900000004, 钱七/13900000007, 马九/13900000009]", CustomerListTest.serverCustomers());
		// the list is asked to reload from the server
		assertTrue(shadowOf(MainApp.mainApp).getBroadcastIntents().stream()
				.anyMatch(i -> "refresh.customer.list.server".equals(i.getAction())));
	}
}
