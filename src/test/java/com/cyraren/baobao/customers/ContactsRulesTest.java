package com.cyraren.baobao.customers;

import static org.junit.Assert.assertEquals;

import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.model.Contacts;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest extends AppTestBase {
	/** A customer as the server sends it; createTime 0 when not this month's. */
	static Contacts customer(String name, boolean thisMonth, String birthday) throws Exception {
		return new Contacts(new JSONObject().put("name", name).putOpt("birthday", birthday)
				.put("createTime", thisMonth ? System.currentTimeMillis() : 0));
	}

	static String keysAndNames(List<Contacts> list) {
		StringBuilder sb = new StringBuilder();
		for (Contacts c : list) {
			sb.append(c.sortKey).append(c.name).append(' ');
		}
		return sb.toString();
	}

	@Test
	public void sortForShowPutsMonthlyCopiesFirstAndHashLast() throws Exception {
		List<Contacts> in = Arrays.asList(customer("8号", true, null), customer("李四", false, null), customer("王五", true, null));
		in.get(1).sortKey = null;
		ContactsDataManager m = ContactsDataManager.getInstance();
		assertEquals("*8号 *王五 L李四 W王五 #8号 ", keysAndNames(m.getSortAllContactsForShow(in, true)));
		assertEquals("L", in.get(1).sortKey);
		assertEquals("L李四 W王五 #8号 ", keysAndNames(m.getSortAllContactsForShow(in, false)));
	}

	@Test
	public void remindWindowRunsFromTodayThroughTheReminderDays() throws Exception {
		List<Contacts> all = new ArrayList<Contacts>();
		String[] names = { "昨天", "今天", "三天", "四天", "两天", "无" };
		int[] days = { -1, 0, 3, 4, 2, 99 };
		for (int i = 0; i < names.length; i++) {
			all.add(customer(names[i], false, days[i] == 99 ? null : "1980" + LocalDate.now().plusDays(days[i]).toString().substring(4)));
		}
		ContactsDataManager m = ContactsDataManager.getInstance();
		m.updateLocalContacts(all);
		// larger day count first; the code keeps this year's date, so a birthday in the new year is not due yet
		StringBuilder expected = new StringBuilder();
		for (String[] due : new String[][] { { "3", "三天" }, { "2", "两天" }, { "0", "今天" } }) {
			if (LocalDate.now().plusDays(Integer.parseInt(due[0])).getYear() == LocalDate.now().getYear()) {
				expected.append(due[1]).append(' ');
			}
		}
		StringBuilder got = new StringBuilder();
		for (Contacts c : m.getRemindCustomersByRemindDay(3)) {
			got.append(c.name).append(' ');
		}
		assertEquals(expected.toString(), got.toString());
	}

	@Test
	public void adapterIndexesEachKeyAtItsFirstRowWithHashLast() {
		List<Contacts> rows = new ArrayList<Contacts>();
		for (String key : new String[] { "*", "A", "#", "A", "B" }) {
			Contacts c = new Contacts();
			c.sortKey = key;
			rows.add(c);
		}
		ContactsListAdapter adapter = new ContactsListAdapter(MainApp.mainApp);
		adapter.setShowCurrentNew(true);
		adapter.refreshData(rows);
		assertEquals(Arrays.asList("*", "A", "B", "#"), adapter.getSortKeyList());
		assertEquals(Arrays.asList(0, 1, 4, 2, -1), Arrays.asList(adapter.getSortKeyIndex("*"), adapter.getSortKeyIndex("A"),
				adapter.getSortKeyIndex("B"), adapter.getSortKeyIndex("#"), adapter.getSortKeyIndex("C")));
		assertEquals(4, adapter.getDisplayCount());
	}
}
