/*
 * Keeps one in-memory SQLite database per provider instance, made in onCreate; every insert or
 * update then rebuilds the pinyin sort keys of all named raw contacts, which the phones view joins
 * in, while delete leaves sort_keys as it is.
 */
package com.cyraren.baobao.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for the phone's contacts provider (a device), authority com.android.contacts, on an in-memory SQLite
 * database. raw_contacts hands out ids; data holds the name and phone rows (contact_id = raw contact id + 1000:
 * one contact per raw contact, its id apart from the raw one as on a phone);
 * data/phones lists the phone rows with the display name made from the contact's name row (its parts, else its
 * DISPLAY_NAME) and, as on a phone set to Chinese, the name's pinyin as sort key.
 */
public class ContactsProviderStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " contact_id INTEGER, mimetype TEXT, data1, data2, data3, data4, data5, data6)");
				// display name: prefix, given, middle and family name (data4, data2, data5, data3) joined by spaces,
				// else the row's own display name (data1)
				db.execSQL("CREATE VIEW names AS SELECT raw_contact_id, MIN(ifnull(nullif(trim(replace(replace(ifnull(data4, '')"
						+ " || ' ' || ifnull(data2, '') || ' ' || ifnull(data5, '') || ' ' || ifnull(data3, ''), '  ', ' '), '  ', ' ')),"
						+ " ''), data1)) AS display_name FROM data WHERE mimetype = 'vnd.android.cursor.item/name' GROUP BY raw_contact_id");
				db.execSQL("CREATE TABLE sort_keys (raw_contact_id INTEGER PRIMARY KEY, sort_key TEXT)");
				db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.data2 AS data2, p.data3 AS data3, p.data1 AS data1,"
						+ " p.contact_id AS contact_id, n.display_name AS display_name, k.sort_key AS sort_key,"
						+ " k.sort_key AS sort_key_alt, NULL AS photo_id FROM data p LEFT JOIN names n"
						+ " ON n.raw_contact_id = p.raw_contact_id LEFT JOIN sort_keys k ON k.raw_contact_id = p.raw_contact_id"
						+ " WHERE p.mimetype = 'vnd.android.cursor.item/phone_v2'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** content://com.android.contacts/raw_contacts, /data or /data/phones. */
	private static String table(Uri uri) {
		String path = uri.getPath();
		if (path.startsWith("/data/phones")) {
			return "phones";
		}
		// Any other path falls back to raw_contacts here, whereas the real contacts provider
		// refuses an unknown URI with an IllegalArgumentException.
		return path.startsWith("/data") ? "data" : "raw_contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A trailing id in the URI, as in raw_contacts/5, does not narrow the query here as it
		// does on a phone; only the selection filters.
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (table(uri).equals("data") && !row.containsKey("contact_id")) {
			row.put("contact_id", row.getAsLong("raw_contact_id") + 1000);
		}
		long id = db.insert(table(uri), "_id", row);
		updateSortKeys();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db.update(table(uri), values, selection, selectionArgs);
		updateSortKeys();
		return count;
	}

	/** Each contact's sort key: the upper-case pinyin of its display name, syllables apart, other characters kept. */
	private void updateSortKeys() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		Cursor names = db.rawQuery("SELECT raw_contact_id, display_name FROM names WHERE display_name IS NOT NULL", null);
		try {
			while (names.moveToNext()) {
				db.execSQL("INSERT OR REPLACE INTO sort_keys VALUES (?, ?)", new Object[] { names.getLong(0),
						PinyinHelper.toHanYuPinyinString(names.getString(1), format, " ", true).toUpperCase() });
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		} finally {
			names.close();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
