package cn.gardario.ishuoshuo.model;

/**
 * A phone number as shown on the screen, with its attribution (carrier and area).
 */
public class PhoneNumberInfo {
	private String mNumber = "";
	private String mAttribution = "";

	public PhoneNumberInfo() {
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setAttribution(String attribution) {
		mAttribution = attribution;
	}

	public String getAttribution() {
		return mAttribution;
	}
}
