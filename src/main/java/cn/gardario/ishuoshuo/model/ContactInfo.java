package cn.gardario.ishuoshuo.model;

/**
 * A contact as shown on the screen: name, photo id and the id the core sends, which packs the
 * contact id and its source as id * 10 + type.
 */
public class ContactInfo {
	private int mContactId = 0;
	private int mPhotoId = 0;
	private String mDisplayName = "";

	public ContactInfo() {
	}

	public void setContactId(int contactId) {
		mContactId = contactId;
	}

	/**
	 * The contact id without its source digit, as the contacts provider knows it.
	 */
	public long getRawContactId() {
		return mContactId / 10;
	}

	public void setPhotoId(int photoId) {
		mPhotoId = photoId;
	}

	public int getPhotoId() {
		return mPhotoId;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
