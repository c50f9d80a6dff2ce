// Stand-in for the outside AMap location SDK's AMapLocationClientOption, written from this app's callers.
package com.amap.api.location;

/** Settings of an AMapLocationClient. */
public class AMapLocationClientOption {

	public enum AMapLocationMode {
		/** GPS and network positioning. */
		Hight_Accuracy
	}

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	boolean needAddress = true;
	boolean gpsFirst = false;
	long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
		return this;
	}

	/** Whether each location carries its address and city (looked up with the Geocoder). */
	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** Whether the GPS provider is asked before the network provider. */
	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	/** Time between location updates, in milliseconds. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
