/*
 * Mutable position bean passed to location listeners and embedded in PoiInfo. All fields start at
 * zero or null, so a bean whose type was never set reads Type 0, the same value as a system GPS
 * fix.
 */
package cn.gardario.vui.modes;

/**
 * A position; Type 0 comes from the system GPS, 4 from the Baidu client or geocoder.
 */
public class LocationInfo {
	private double Latitude;
	private double Longitude;
	private String City;
	private String Address;
	private int Type;

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
