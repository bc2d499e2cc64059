/*
 * A customer or phone contact record used for sorting, grouping and import. Both constructors end
 * in setPinYin, which fills nameP and sortKey from name. compareTo orders by those two fields,
 * isCurMonth reads createTime, and toJSONObject builds the import payload.
 */
package com.cyraren.baobao.personcontact.model;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.af.utils.PinYinUtil;
import com.cyraren.baobao.personcontact.JSONParseUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A customer from the server, or a phone contact from the contacts provider.
 */
public class Contacts implements Serializable, Comparable<Contacts> {

    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    /** Full lowercase pinyin of name. */
    public String nameP;
    /** Index letter A-Z, "#" for non-letters, "*" for this month's copies. */
    public String sortKey;
    public String mobileNo;
    public String mobileNo1;
    public String birthday;
    public String headImgUrl;
    /** Creation time in epoch milliseconds, 0 when unknown. */
    public long createTime;
    public List<Group> groups;
    public boolean isChecked;
    /**
     * Set only from a phone contact row; customers from the server leave it 0.
     */
    public int contactsId;

    public Contacts() {
    }

    /**
     * A null object gives an empty contact; mobileNo2 from the server goes into mobileNo1.
     */
    public Contacts(JSONObject obj) {
        if (obj != null) {
            id = optString(obj, "id");
            name = optString(obj, "name");
            mobileNo = optString(obj, "mobileNo");
            // Held as mobileNo1 in this class and written back as mobileNo2 by toJSONObject.
            mobileNo1 = optString(obj, "mobileNo2");
            birthday = optString(obj, "birthday");
            headImgUrl = optString(obj, "headImgUrl");
            // A missing value gives 0, which isCurMonth treats as unknown.
            createTime = obj.optLong("createTime");
            groups = JSONParseUtils.parseGroups(obj.optJSONArray("groups"));
        }
        setPinYin();
    }

    /**
     * One Phone.CONTENT_URI row; contactsId is the aggregated CONTACT_ID.
     */
    public Contacts(Cursor cursor) {
        // The cursor must be on a row whose projection includes these three columns. A missing
        // column gives index -1, and the get call then fails.
        name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        mobileNo = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
        contactsId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
        setPinYin();
    }

    /**
     * A contact without a name (null object, or a number-only phone contact) gets "" and "#".
     */
    private void setPinYin() {
        nameP = name == null ? "" : PinYinUtil.getPinYin(name);
        sortKey = PinYinUtil.getPinYinFirstChar(name);
    }

    private static String optString(JSONObject obj, String key) {
        // isNull is true for a missing key or a JSON null, so both become "" rather than the text
        // "null".
        return obj.isNull(key) ? "" : obj.optString(key);
    }

    public void copyData(Contacts src) {
        id = src.id;
        name = src.name;
        nameP = src.nameP;
        sortKey = src.sortKey;
        mobileNo = src.mobileNo;
        mobileNo1 = src.mobileNo1;
        birthday = src.birthday;
        headImgUrl = src.headImgUrl;
        createTime = src.createTime;
        // The group list is shared with src, not copied.
        groups = src.groups;
        isChecked = src.isChecked;
        contactsId = src.contactsId;
    }

    /**
     * True when the customer was created in the current month.
     */
    public boolean isCurMonth() {
        // Compared in the default time zone. Year and month must both match, so the same month of
        // last year gives false.
        if (createTime <= 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        Calendar created = Calendar.getInstance();
        created.setTimeInMillis(createTime);
        return now.get(Calendar.YEAR) == created.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == created.get(Calendar.MONTH);
    }

    /**
     * Days from today to the next birthday (yyyy-MM-dd), 0 when it is today.
     */
    public long nextBirthdayRemindDay() {
        Calendar today = Calendar.getInstance();
        // Setting both ends to midnight makes a birthday today come out as 0 and tomorrow as 1.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar next = (Calendar) today.clone();
        // Only the month at characters 5-6 and the day at 8-9 are used; the birth year is ignored.
        next.set(Calendar.MONTH, Integer.parseInt(birthday.substring(5, 7)) - 1);
        next.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birthday.substring(8, 10)));
        // The birthday has already passed this year, so the next one is a year later. For example,
        // a birthday on the 5th seen on the 10th of the same month gives about 360 days.
        if (next.before(today)) {
            next.add(Calendar.YEAR, 1);
        }
        // Rounding instead of truncating absorbs a 23- or 25-hour day from a clock change, so 4.96
        // days becomes 5.
        return Math.round((next.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Group names joined with " | ", "" when there are none.
     */
    public String getGroups() {
        StringBuilder sb = new StringBuilder();
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (i > 0) {
                    sb.append(" | ");
                }
                sb.append(groups.get(i).name);
            }
        }
        return sb.toString();
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * One element of the import request: name, mobileNo and mobileNo2 when set.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            // Putting a null value removes the key, so a missing name or number is left out rather
            // than sent as null.
            obj.put("name", name);
            obj.put("mobileNo", mobileNo);
            if (!TextUtils.isEmpty(mobileNo1)) {
                obj.put("mobileNo2", mobileNo1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * By index letter ("#" last), then by pinyin.
     */
    @Override
    public int compareTo(Contacts another) {
        // Non-letter names go last. "*" (this month's copies) is character 42, before 'A', so it
        // sorts first among the rest.
        boolean other1 = "#".equals(sortKey), other2 = "#".equals(another.sortKey);
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int result = sortKey.compareToIgnoreCase(another.sortKey);
        // Breaks ties within the same index letter; for example, with both under "Z", "zhang"
        // comes before "zhao".
        if (result == 0 && nameP != null && another.nameP != null) {
            result = nameP.compareTo(another.nameP);
        }
        return result;
    }
}
