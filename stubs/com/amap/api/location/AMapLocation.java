// Stand-in for the outside AMap location SDK's AMapLocation, written from this app's callers.
package com.amap.api.location;

import android.location.Location;

/** A location with its address and city, or an error code when there is no fix. */
public class AMapLocation extends Location {

	/** No location permission. */
	static final int ERROR_CODE_NO_PERMISSION = 12;
	/** No provider has a location. */
	static final int ERROR_CODE_FAILURE_LOCATION = 13;

	private String address = "";
	private String city = "";
	private int errorCode = 0;
	private String errorInfo = "success";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	/** The street address, "" when unknown. */
	public String getAddress() {
		return address;
	}

	/** The city, "" when unknown. */
	public String getCity() {
		return city;
	}

	/** 0 for a fix, another code when there is none (see getErrorInfo). */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	void setAddress(String address) {
		this.address = address == null ? "" : address;
	}

	void setCity(String city) {
		this.city = city == null ? "" : city;
	}

	void setError(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}
}
