/*
 * Stand-in for the Baidu location SDK's BDLocation (outside location service, not served): a fix,
 * or with the no-arg constructor no fix (at 0/0, empty address).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final Address address;

	/** No fix. */
	public BDLocation() {
		latitude = 0;
		longitude = 0;
		address = new Address("", "");
	}

	/** A fix at the point, in the street given. */
	public BDLocation(double latitude, double longitude, String street, String streetNumber) {
		this.latitude = latitude;
		this.longitude = longitude;
		address = new Address(street, streetNumber);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Address getAddress() {
		return address;
	}
}
