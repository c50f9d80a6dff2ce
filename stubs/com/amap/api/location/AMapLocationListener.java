// Stand-in for the outside AMap location SDK's AMapLocationListener, written from this app's callers.
package com.amap.api.location;

/** Receives locations from an AMapLocationClient, on the main thread. */
public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
