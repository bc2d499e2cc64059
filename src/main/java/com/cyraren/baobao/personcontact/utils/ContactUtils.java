package com.cyraren.baobao.personcontact.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.af.utils.PinYinUtil;
import com.cyraren.baobao.personcontact.model.Contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over the system contacts provider. list is one process-wide cache of phone
 * contacts, shared by every caller, loaded once by getContacts and then edited in place by
 * addContacts and updateContact.
 */
public class ContactUtils {
	private static List<Contacts> list = new ArrayList<Contacts>();

	/**
	 * True when at least one phone row stores exactly this number string. A number saved with
	 * different spacing or a country prefix does not match.
	 */
	public static boolean hasContacts(final Context context, String phoneNumber) {
		boolean hasContacts = false;
		final String[] PHONES_PROJECTION = new String[] { Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER,
				Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.SORT_KEY_ALTERNATIVE, Phone.PHOTO_ID };
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, Phone.NUMBER + " = ?",
				new String[] { phoneNumber }, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");

		if (cursor != null && cursor.moveToFirst()) {
			hasContacts = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return hasContacts;
	}

	/**
	 * Searches the cache only, never the provider, so it finds nothing until getContacts has
	 * filled it. The key is name and mobileNo joined with no separator, e.g. "Li" + "123" =
	 * "Li123". Returns null when nothing matches.
	 */
	public static Contacts getContactsByNamePhone(String nameMobileNo) {
		Contacts c = null;
		for (int i = 0; i < list.size(); i++) {
			String nameMoblie = list.get(i).name + list.get(i).mobileNo;
			if (nameMoblie.equals(nameMobileNo)) {
				c = list.get(i);
				break;
			}
		}
		return c;
	}

	public static List<Contacts> getContacts(final Context context) {
		// The provider is queried only while the cache is empty. Later calls return the same list
		// object, so contacts changed outside this class after the first load do not show up here.
		if (list == null || list.size() <= 0) {
			if (list == null) {
				list = new ArrayList<Contacts>();
			}
			list.clear();
			final String[] PHONES_PROJECTION = new String[] { Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER, Phone.CONTACT_ID,
					Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.SORT_KEY_ALTERNATIVE, Phone.PHOTO_ID };
			// Only rows that have a number, in locale-aware sort-key order, so the first row kept
			// per name follows that order.
			Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, Phone.NUMBER + " NOT NULL ",
					null, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
			List<String> nameList = new ArrayList<String>();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Contacts c = new Contacts(cursor);
					// Keeps only the first row per display name. A contact with several numbers
					// contributes one entry, and two people with the same name collapse into one.
					// Rows with an empty number are skipped.
					if (!nameList.contains(c.name) && !TextUtils.isEmpty(c.mobileNo)) {
						nameList.add(c.name);
						list.add(c);
					}
				}
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns false if any step throws. Rows already inserted by then stay in the provider and are
	 * not added to the cache.
	 */
	public static boolean addContacts(Context context, Contacts contact) {
		boolean flag = false;
		try {
			// 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
			ContentValues values = new ContentValues();
			// Inserting an empty raw contact yields the id that every data row below must carry in
			// RAW_CONTACT_ID.
			Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			// 往data表入姓名数据
			if (!TextUtils.isEmpty(contact.name)) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);// 内容类型
				values.put(CommonDataKinds.StructuredName.GIVEN_NAME, contact.name);
				context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			// 往data表入电话数据
			if (!TextUtils.isEmpty(contact.mobileNo)) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(CommonDataKinds.Phone.NUMBER, contact.mobileNo);
				values.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
				context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}
			// contactsId holds the aggregated CONTACT_ID, as for contacts read from the phone.
			contact.contactsId = getContactId(context, contact.name, contact.mobileNo);
			contact.sortKey = PinYinUtil.getPinYinFirstChar(contact.name);
			list.add(contact);
			// Re-sorts the shared cache after the append. Collections.sort needs Contacts to be
			// Comparable.
			Collections.sort(list);
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Returns the aggregated CONTACT_ID of the first row whose number and display name both match
	 * exactly, or 0 when there is none. The sort order only decides which of several matches wins.
	 */
	public static int getContactId(Context context, String name, String number) {
		final String[] PHONES_PROJECTION = new String[] { Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER, Phone.CONTACT_ID,
				Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.SORT_KEY_ALTERNATIVE, Phone.PHOTO_ID };// 想要获取的属性
		String name_Number = Phone.NUMBER + "=? and " + Phone.DISPLAY_NAME + "=?";
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, name_Number, new String[] {
				number, name }, Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
		// 对搜索结果按姓名的首字母升序排序
		int contactId = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
			}
			cursor.close();
		}
		return contactId;
	}

	/**
	 * Writes both values to every data row of this raw contact, because the selection has no
	 * mimetype filter.
	 */
	public static boolean updateContactOld(Context context, int contactId, String contactName, String mobileNo) {
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, contactName);
		values.put(Phone.NUMBER, mobileNo);
		String where = ContactsContract.Data.RAW_CONTACT_ID + "=?";
		String[] whereArgs = new String[] { String.valueOf(contactId) };
		int rownum = contentResolver.update(android.provider.ContactsContract.Data.CONTENT_URI, values, where, whereArgs);
		if (rownum > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when either the raw-contact update or the data update touched at least one row.
	 */
	public static boolean updateContactOld1(Context context, int contactId, String contactName, String mobileNo) {
		ContentValues values = new ContentValues();
		values.clear();
		values.put(RawContacts.DISPLAY_NAME_PRIMARY, contactName);
		int rc1 = context.getContentResolver().update(RawContacts.CONTENT_URI, values, RawContacts._ID + "=?",
				new String[] { String.valueOf(contactId) });
		values.clear();
		values.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(CommonDataKinds.Phone.NUMBER, mobileNo);
		int rc2 = context.getContentResolver().update(android.provider.ContactsContract.Data.CONTENT_URI, values,
				Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(contactId) });
		if (rc1 > 0 || rc2 > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the name, then the number, and then mirrors both into every cached entry whose
	 * contactsId equals contactId. It returns true whatever the two provider updates did.
	 */
	public static boolean updateContact(Context context, int contactId, String contactName, String mobileNo) {
		updateContactName(context, contactId, contactName);
		updateContactPhoneNumber(context, contactId, mobileNo);
		if (list != null || list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Contacts c = list.get(i);
				if (c.contactsId == contactId) {
					c.name = contactName;
					c.nameP = PinYinUtil.getPinYinFirstChar(contactName);
					c.mobileNo = mobileNo;
				}
			}
		}
		return true;
	}

	/**
	 * Selects name rows by aggregated contact_id. The new name goes into GIVEN_NAME, and prefix,
	 * middle and family name are blanked, so old parts are not combined into the displayed name.
	 */
	public static boolean updateContactName(Context context, int contactId, String newName) {

		String selectionAnd = "contact_id = ? and " + ContactsContract.Data.MIMETYPE + " = ?";
		String[] selectionArgs2 = new String[] { String.valueOf(contactId), StructuredName.CONTENT_ITEM_TYPE };
		// 查询这个姓名类型的数据
		Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectionAnd, selectionArgs2,
				null);

		// 新建ContentValues对象用来添加数据
		ContentValues contentValues = new ContentValues();
		contentValues.put(StructuredName.GIVEN_NAME, newName);// 更改用户姓名
		contentValues.put(StructuredName.PREFIX, "");
		contentValues.put(StructuredName.MIDDLE_NAME, "");
		contentValues.put(StructuredName.FAMILY_NAME, "");// 设置用户姓氏
		int rowCount = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, contentValues, selectionAnd,
				selectionArgs2);
		cursor.close();
		return rowCount > 0 ? true : false;
	}

	public static boolean updateContactPhoneNumber(Context context, int contactId, String phoneNumber) {

		// The id (the aggregated contact id) is built into the selection as an int, so no selection
		// args are passed. Every matching phone row of the contact gets this number and the mobile
		// type, so several numbers end up identical; each row stays with its raw contact. Always
		// returns true.
		String where = ContactsContract.Data.CONTACT_ID + " = " + contactId + " and " + ContactsContract.Data.MIMETYPE
				+ " = 'vnd.android.cursor.item/phone_v2'";
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
		context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, where, null);
		return true;

	}

	/**
	 * Deletes this contact's phone rows, one listed type at a time, and then inserts a single
	 * mobile row. Phone rows of types not listed survive. The same id serves as CONTACT_ID in the
	 * deletes and as RAW_CONTACT_ID and CONTACT_ID in the insert.
	 */
	public static boolean updateContactPhoneNumberOld(Context context, int rawContactId, String phone) {
		String where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_HOME;

		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_MOBILE;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_WORK;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_FAX_WORK;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_FAX_HOME;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_CAR;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_OTHER;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_ASSISTANT;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_CALLBACK;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_COMPANY_MAIN;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_PAGER;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_RADIO;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		where = android.provider.ContactsContract.Data.CONTACT_ID + " = " + rawContactId + " and "
				+ android.provider.ContactsContract.Data.MIMETYPE + " = 'vnd.android.cursor.item/phone_v2' and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + " = " + Phone.TYPE_CUSTOM;
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI, where, null);

		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
		return true;

	}

	/**
	 * Returns the display name from the first row whose number matches exactly. Returns null when
	 * no row matches or the query gives no cursor. The loop ends after its first pass.
	 */
	public static String getContactNameByPhoneNumber(Context context, String phoneNumber) {
		final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
		Cursor phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION, Phone.NUMBER + " = ?",
				new String[] { String.valueOf(phoneNumber) }, null);
		String name = null;
		if (phoneCursor == null) {
			Log.d("", "getPeople null");
		} else {
			for (int i = 0; i < phoneCursor.getCount(); i++) {
				phoneCursor.moveToPosition(i);
				int nameFieldColumnIndex = phoneCursor.getColumnIndex(PHONES_PROJECTION[0]);
				name = phoneCursor.getString(nameFieldColumnIndex);
				break;
			}
			phoneCursor.close();
		}
		return name;
	}
}
