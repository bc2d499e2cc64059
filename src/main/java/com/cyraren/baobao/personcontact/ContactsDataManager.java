/*
 * Keeps a process-wide cache of contacts and groups behind a lazily created singleton, and answers
 * list, group and birthday queries from it. updateLocalContacts and updateLocalGroups replace the
 * cached lists wholesale. The query methods mostly return copies made with copyData, while the
 * group-editing methods change the cached contacts in place. Group and customer ids arrive as
 * bracketed, quoted, comma-separated text. After emptyCacheData, updateLocalContacts must run
 * again before any method that reads allContacts.
 */
package com.cyraren.baobao.personcontact;

import android.text.TextUtils;

import com.af.utils.DateUtil;
import com.af.utils.PinYinUtil;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ContactsDataManager {

	/**
	 * Starts as an empty list, but emptyCacheData sets it to null.
	 */
	private List<Contacts> allContacts = new ArrayList<Contacts>();
	/**
	 * Null until updateLocalGroups runs. getDefaultGroupByName and hasGroup check for null, but
	 * getLocalGroupFromGroupIds does not, so the group-id methods need the groups loaded first.
	 */
	private List<Group> allGroups;

	private static ContactsDataManager contactData;

	/**
	 * Set to true by updateLocalContacts and back to false by emptyCacheData.
	 */
	private boolean queryFinishFlag;

	private String alarmBirthdayId;
	/**
	 * The field defaults to 0 as an int, so getInstance and emptyCacheData both set it to 2
	 * explicitly.
	 */
	private int alarmBirthdayDays;

	/**
	 * Creates the single instance on the first call and returns the same object on every later
	 * call.
	 */
	public static ContactsDataManager getInstance() {
		if (contactData == null) {
			contactData = new ContactsDataManager();
			contactData.alarmBirthdayDays = 2;
		}
		return contactData;
	}

	private ContactsDataManager() {
	}

	public boolean isQueryFinishFlag() {
		return queryFinishFlag;
	}

	public void setQueryFinishFlag(boolean queryFinishFlag) {
		this.queryFinishFlag = queryFinishFlag;
	}

	public List<Contacts> getContacts() {
		return allContacts;
	}


	public void updateLocalContacts(List<Contacts> contacts) {
		queryFinishFlag = true;
		// Sorts the caller's list in place using the natural order of Contacts, then caches that
		// same list object, so any later change the caller makes to it also shows up here.
		Collections.sort(contacts);
		allContacts = contacts;
	}

	/**
	 * Removes only the first contact whose id matches cid, ignoring case. Nothing changes when no
	 * contact matches.
	 */
	public void deleteLocalContact(String cid) {
		int index = -1;
		for (int i = 0; i < allContacts.size(); i++) {
			if (allContacts.get(i).id.equalsIgnoreCase(cid)) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			allContacts.remove(index);
		}
	}

	public void updateLocalGroups(List<Group> groups) {
		allGroups = groups;
	}

	/**
	 * Returns the first group whose isDefault is "true" (in any case) and whose name matches, also
	 * ignoring case. Groups with a null isDefault are skipped, and the result is null when groups
	 * are unloaded or nothing matches.
	 */
	public Group getDefaultGroupByName(String name) {

		if (allGroups != null) {
			Group group;
			for (int i = 0; i < allGroups.size(); i++) {
				group = allGroups.get(i);
				if (group.isDefault == null) {
					continue;
				}

				if (group.isDefault.equalsIgnoreCase("true")
						&& group.name.equalsIgnoreCase(name)) {
					return group;
				}
			}

		}

		return null;
	}

	public String getAlarmBirthdayId() {
		return alarmBirthdayId;
	}

	public void setAlarmBirthdayId(String alarmBirthdayId) {
		this.alarmBirthdayId = alarmBirthdayId;
	}

	public int getAlarmBirthdayDays() {
		return alarmBirthdayDays;
	}

	public void setAlarmBirthdayDays(int alarmBirthdayDays) {
		this.alarmBirthdayDays = alarmBirthdayDays;
	}

	/**
	 * Builds a display list of copies. Contacts whose sortKey is "#" go to the end, and the others
	 * keep their input order. When showNewMonthlyData is true, an extra copy with sortKey "*" for
	 * each contact where isCurMonth() is true goes at the front. Example: [A (key "a", current
	 * month), B (key "#")] with the flag on gives [A*, A, B].
	 */
	public List<Contacts> getSortAllContactsForShow(List<Contacts> contacts,
			Boolean showNewMonthlyData) {

		List<Contacts> retContactsList = new ArrayList<Contacts>();
		List<Contacts> monthlyContactsList = new ArrayList<Contacts>();
		List<Contacts> otherContactsList = new ArrayList<Contacts>();

		Contacts c;
		for (int i = 0; i < contacts.size(); i++) {
			c = contacts.get(i);
			String key = c.sortKey;
			if (TextUtils.isEmpty(key)) {
				// Writes the computed key into the caller's contact, not only into the copy, so
				// the input list is modified.
				c.sortKey = PinYinUtil.getPinYinFirstChar(c.name);
			}

			Contacts copyContact = new Contacts();
			copyContact.copyData(c);

			if (copyContact.sortKey.equalsIgnoreCase("#")) {
				otherContactsList.add(copyContact);
			} else {
				retContactsList.add(copyContact);
			}

			if (showNewMonthlyData == true) {
				if (copyContact.isCurMonth() == true) {
					Contacts monthlyCopyContact = new Contacts();
					monthlyCopyContact.copyData(copyContact);
					// The monthly entry is a separate copy, so changing its key to "*" leaves the
					// regular entry's key untouched.
					monthlyCopyContact.sortKey = "*";
					monthlyContactsList.add(monthlyCopyContact);
				}
			}
		}

		if (showNewMonthlyData == true) {
			if (monthlyContactsList.size() > 0) {
				// Inserting at index 0 places the whole monthly block ahead of every other
				// contact.
				retContactsList.addAll(0, monthlyContactsList);
			}
		}
		if (otherContactsList.size() > 0) {
			retContactsList.addAll(otherContactsList);
		}

		return retContactsList;
	}

	/**
	 * Returns copies of the contacts that carry a group with this id, ignoring case. The break
	 * adds each contact at most once, even if the group appears twice in its list.
	 */
	public List<Contacts> getContactsByGroupId(String groupId) {
		List<Contacts> retContactsList = new ArrayList<Contacts>();
		for (int i = 0; i < allContacts.size(); i++) {
			List<Group> groups = allContacts.get(i).groups;
			if (groups != null) {
				for (int j = 0; j < groups.size(); j++) {
					Group item = groups.get(j);
					if (item.id.equalsIgnoreCase(groupId)) {
						Contacts newContact = new Contacts();
						newContact.copyData(allContacts.get(i));
						retContactsList.add(newContact);
						break;
					}
				}
			}
		}
		return retContactsList;
	}

	/**
	 * Returns copies of all cached contacts whose id, ignoring case, is not already in the group.
	 * If the group has no members, every contact is returned.
	 */
	public List<Contacts> getSelectContactsForAddGroupContact(String groupId) {
		List<Contacts> retContactsList = new ArrayList<Contacts>();
		List<Contacts> oldGroupContacts = getContactsByGroupId(groupId);
		for (int i = 0; i < allContacts.size(); i++) {
			Contacts newContact = new Contacts();
			newContact.copyData(allContacts.get(i));
			if (oldGroupContacts != null && oldGroupContacts.size() > 0) {
				Boolean addFlag = true;
				for (int j = 0; j < oldGroupContacts.size(); j++) {
					Contacts oldContact = oldGroupContacts.get(j);
					if (newContact.id.equalsIgnoreCase(oldContact.id)) {
						addFlag = false;
						break;
					}
				}
				if (addFlag == true) {
					retContactsList.add(newContact);
				}
			} else {
				retContactsList.add(newContact);
			}
		}
		return retContactsList;

	}

	/**
	 * Both arguments look like ["1","2"]: the brackets are stripped, the text is split on commas,
	 * and the quotes are removed per id. Spaces are not trimmed, so an id written with a leading
	 * space matches nothing. Each matched contact keeps its own groups and gains only the missing
	 * ones. Example: a contact in [g1] with groupIds ["1","2"] ends in [g1, g2].
	 */
	public void addNewCustomerInGroups(String addCustomerIds, String groupIds) {
		List<Group> filterGroupsList = getLocalGroupFromGroupIds(groupIds);
		String[] customerIdArr = addCustomerIds.replace("[", "").replace("]",
				"").split(",");
		for (int i = 0; i < customerIdArr.length; i++) {
			for (int j = 0; j < allContacts.size(); j++) {
				Contacts contact = allContacts.get(j);

				String compareId = customerIdArr[i].replace("\"", "").replace(
						"\"", "");
				if (contact.id.equalsIgnoreCase(compareId)) {
					List<Group> groups = allContacts.get(j).groups;
					if (groups != null) {
						// Builds a new list rather than appending, so the contact's old groups
						// list object is left unchanged.
						List<Group> retNewGroupList = new ArrayList<Group>();
						retNewGroupList.addAll(groups);
						for (int k = 0; k < filterGroupsList.size(); k++) {
							Group item1 = filterGroupsList.get(k);
							Boolean addFlag = true;
							for (int m = 0; m < groups.size(); m++) {
								Group item2 = groups.get(m);
								if (item1.id.equalsIgnoreCase(item2.id)) {
									addFlag = false;
									break;
								}
							}
							if (addFlag == true) {
								retNewGroupList.add(item1);
							}
						}

						contact.groups = retNewGroupList;
					} else {
						// A contact with no groups list receives filterGroupsList itself, so every
						// such contact in this call shares one list object.
						contact.groups = filterGroupsList;
					}
					// Stops at the first contact with this id, and the outer loop moves on to the
					// next id.
					break;
				}
			}
		}
	}

	/**
	 * Replaces the whole groups list of the first contact whose id matches. customerId may carry
	 * brackets and quotes, which are stripped.
	 */
	public void replaceGroupsForCustomer(String groupIds, String customerId) {
		List<Group> filterGroupsList = getLocalGroupFromGroupIds(groupIds);
		String compareId = customerId.replace("[", "").replace("]", "")
				.replace("\"", "").replace("\"", "");

		for (int j = 0; j < allContacts.size(); j++) {
			Contacts contact = allContacts.get(j);
			if (contact.id.equalsIgnoreCase(compareId)) {
				allContacts.get(j).groups = filterGroupsList;
				break;
			}
		}
	}

	/**
	 * Keeps contacts whose next birthday falls from today through today plus remindDays.
	 * Example: today is the 1st and remindDays is 2, so the 1st through the 3rd match.
	 * The first four birthday characters are replaced with the current year, so birthday needs at
	 * least four characters. A birthday already past this year counts in next year.
	 */
	public List<Contacts> getRemindCustomersByRemindDay(int remindDays) {
		List<Contacts> retContactsList = new ArrayList<Contacts>();

		for (int i = 0; i < allContacts.size(); i++) {
			Contacts contact = allContacts.get(i);
			if (!TextUtils.isEmpty(contact.birthday)) {
				String year = DateUtil.getCurYear();
				String birthDay = String.format("%s%s", year, contact.birthday
						.substring(4));
				Date nextBirthDay = DateUtil.strToDate(birthDay);
				nextBirthDay = DateUtil.zeroTime(nextBirthDay);

				Date now = new Date();
				// Both dates are truncated to midnight, so a birthday falling today is not seen as
				// before now and pushed to next year.
				now = DateUtil.zeroTime(now);
				if (nextBirthDay.before(now)) {
					nextBirthDay = DateUtil.strToDate((Integer.parseInt(year) + 1) + contact.birthday.substring(4));
				}

				// The window's last day is today plus remindDays, also at midnight, so the
				// comparison works on whole days.
				Date nextRemindDays = DateUtil.nextDays(now, remindDays);
				nextRemindDays = DateUtil.zeroTime(nextRemindDays);

				int compareFlag = nextRemindDays.compareTo(nextBirthDay);

				// Only birthdays on or after today continue. The empty branch means "keep going",
				// and the else branch skips the contact.
				if (nextBirthDay.compareTo(now) > 0
						|| nextBirthDay.compareTo(now) == 0) {
				} else {
					continue;
				}

				// compareFlag of 0 or more means the birthday is on or before the window's last
				// day. Otherwise the contact is still kept if both dates format to the same short
				// date string.
				if (compareFlag == 0 || compareFlag > 0) {
				} else {
					if (DateUtil.getStringDateShort(nextRemindDays)
							.equalsIgnoreCase(
									DateUtil.getStringDateShort(nextBirthDay))) {
					} else {
						continue;
					}
				}
				retContactsList.add(contact);
			}
		}

		if (retContactsList.size() > 0) {
			// Orders the result descending by nextBirthdayRemindDay(), because contact1's value is
			// subtracted from contact2's. The difference is cast to int.
			Collections.sort(retContactsList, new Comparator<Contacts>() {
				@Override
				public int compare(Contacts contact1, Contacts contact2) {
					return (int) (contact2.nextBirthdayRemindDay() - contact1
							.nextBirthdayRemindDay());
				}
			});
		}

		return retContactsList;
	}

	/**
	 * Returns the first contact whose mobileNo equals phone exactly, with case and spacing
	 * significant. A null phone always yields null.
	 */
	public Contacts checkCustomerExist(String phone) {
		for (int i = 0; i < allContacts.size(); i++) {
			Contacts contact = allContacts.get(i);
			if (phone != null && contact.mobileNo != null
					&& phone.equals(contact.mobileNo)) {
				return contact;
			}
		}
		return null;
	}

	/**
	 * Resolves each id to the cached Group object, in the order the ids are given. Unknown ids are
	 * skipped, and a repeated id adds the same group again.
	 */
	private List<Group> getLocalGroupFromGroupIds(String groupIds) {
		List<Group> filterGroupsList = new ArrayList<Group>();
		String[] groupIdArr = groupIds.replace("[", "").replace("]", "").split(
				",");
		for (int i = 0; i < groupIdArr.length; i++) {
			for (int j = 0; j < allGroups.size(); j++) {
				Group group = allGroups.get(j);
				String compareId = groupIdArr[i].replace("\"", "").replace("\"",
						"");

				if (group.id.equalsIgnoreCase(compareId)) {
					filterGroupsList.add(group);
					break;
				}
			}
		}
		return filterGroupsList;
	}

	/**
	 * Unlike getDefaultGroupByName, the name must match exactly, including case. An empty name, or
	 * no loaded groups, gives false.
	 */
	public boolean hasGroup(String name) {
		boolean result = false;
		if (TextUtils.isEmpty(name)) {
			return result;
		}
		if (allGroups == null || allGroups.size() == 0) {
			return result;
		}
		for (Group g : allGroups) {
			if (g.name == null) {
				continue;
			}
			if (g.name.equals(name)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the cache to its just-created state, except that allContacts becomes null rather
	 * than an empty list.
	 */
	public void emptyCacheData() {
		queryFinishFlag = false;
		allContacts = null;
		allGroups = null;
		alarmBirthdayId = null;
		alarmBirthdayDays = 2;
	}
}
