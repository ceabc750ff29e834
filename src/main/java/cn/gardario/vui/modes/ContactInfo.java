/*
 * Mutable bean for one contact. The id formula in the class comment is not enforced here, so
 * whoever fills the bean keeps id, contactId and contactType consistent. For example, contactId 57
 * with type 2 gives id 572.
 */
package cn.gardario.vui.modes;

import java.util.ArrayList;

/**
 * A contact with its numbers. id is contactId * 10 + contactType (1 phone, 2 SIM).
 */
public class ContactInfo {
	private int id;
	private long contactId;
	private int contactType;
	private String displayName;
	private int photoId;
	private String quanpin;
	private int hasPhoneNumber;
	/**
	 * Starts empty and never becomes null. addPhone appends without a duplicate check, and
	 * cleanPhone empties the list so a reused bean can be refilled.
	 */
	private ArrayList<PhoneNumberInfo> phones = new ArrayList<PhoneNumberInfo>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getQuanpin() {
		return quanpin;
	}

	public void setQuanpin(String quanpin) {
		this.quanpin = quanpin;
	}

	public int hasPhoneNumber() {
		return hasPhoneNumber;
	}

	public void setHasPhoneNumber(int hasPhoneNumber) {
		this.hasPhoneNumber = hasPhoneNumber;
	}

	public void cleanPhone() {
		phones.clear();
	}

	public void addPhone(PhoneNumberInfo phone) {
		phones.add(phone);
	}

	/**
	 * Returns the live list, so changes made by the caller show in this contact.
	 */
	public ArrayList<PhoneNumberInfo> getPhones() {
		return phones;
	}
}
