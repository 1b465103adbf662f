/*
 * Stand-in for the Baidu location SDK's BDLocation (outside location service, not served): a fix,
 * or with the no-arg constructor no fix (type TypeCriteriaException, at 0/0, empty address).
 */
package com.baidu.location;

public class BDLocation {

	/** A fix. */
	public static final int TypeGpsLocation = 61;
	/** No fix. */
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final Address address;

	/** No fix. */
	public BDLocation() {
		locType = TypeCriteriaException;
		latitude = 0;
		longitude = 0;
		address = new Address("", "");
	}

	/** A fix at the point, in the street given. */
	public BDLocation(double latitude, double longitude, String street, String streetNumber) {
		locType = TypeGpsLocation;
		this.latitude = latitude;
		this.longitude = longitude;
		address = new Address(street, streetNumber);
	}

	public int getLocType() {
		return locType;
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
