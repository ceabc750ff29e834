package cn.gardario.ishuoshuo.model;

/**
 * A contact as shown on the screen. Its contact id is the id the core sends, which packs the
 * contact id and its source as id * 10 + type.
 */
public class ContactInfo extends cn.gardario.vui.modes.ContactInfo {

	/**
	 * The contact id without its source digit, as the contacts provider knows it.
	 */
	public long getRawContactId() {
		return getContactId() / 10;
	}
}
