/*
 * Mutable bean for one phone number, kept in a ContactInfo phone list. contactId and contactType
 * are set separately from the owning contact, and nothing here keeps them equal. number and
 * rawNumber are stored side by side; this class normalizes neither.
 */
package cn.gardario.vui.modes;

public class PhoneNumberInfo {
	private int id;
	private long contactId;
	private int contactType;
	private String number;
	private String rawNumber;
	private int type;
	private String label;
	/**
	 * Held as plain ints rather than booleans; this class gives their values no meaning of its
	 * own.
	 */
	private int primaryValue;
	private int superPrimaryValue;
	/**
	 * Free text set by the filler; stays null when never set.
	 */
	private String attribution;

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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getRawNumber() {
		return rawNumber;
	}

	public void setRawNumber(String rawNumber) {
		this.rawNumber = rawNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getPrimaryValue() {
		return primaryValue;
	}

	public void setPrimaryValue(int primaryValue) {
		this.primaryValue = primaryValue;
	}

	public int getSuperPrimaryValue() {
		return superPrimaryValue;
	}

	public void setSuperPrimaryValue(int superPrimaryValue) {
		this.superPrimaryValue = superPrimaryValue;
	}

	public String getAttribution() {
		return attribution;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}
}
