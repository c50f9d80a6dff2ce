// Stand-in for the outside AMap location SDK's AMapLocationClient, written from this app's callers.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Locates the device with the platform LocationManager and looks addresses up with the platform
 * Geocoder. startLocation delivers the last known location (or an error) and then each update;
 * addresses are looked up on a background thread and every result reaches the listener on the
 * main thread, in order.
 */
public class AMapLocationClient {

	private static final String TAG = "AMapLocationClient";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// The address service.
	private final Geocoder geocoder;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});

	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private LocationListener updateListener;
	private boolean destroyed;

	public AMapLocationClient(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		geocoder = new Geocoder(this.context, Locale.getDefault());
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (destroyed) {
			return;
		}
		stopUpdates();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.gpsFirst
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };

		Location last = null;
		boolean denied = false;
		if (manager != null) {
			for (String provider : providers) {
				try {
					last = manager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					denied = true;
				} catch (IllegalArgumentException e) {
					// provider not on this device
				}
				if (last != null) {
					break;
				}
			}
		}
		if (last != null) {
			deliver(new AMapLocation(last));
		} else {
			AMapLocation error = new AMapLocation(providers[0]);
			if (denied) {
				error.setError(AMapLocation.ERROR_CODE_NO_PERMISSION, "缺少定位权限");
			} else {
				error.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "定位失败，暂时无法获取位置");
			}
			deliver(error);
		}

		if (manager == null) {
			return;
		}
		updateListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : providers) {
			try {
				manager.requestLocationUpdates(provider, option.interval, 0f, updateListener,
						Looper.getMainLooper());
			} catch (SecurityException | IllegalArgumentException e) {
				Log.w(TAG, "no updates from " + provider + ": " + e);
			}
		}
	}

	/** Stops updates and drops results not yet delivered; the client is not used after this. */
	public void onDestroy() {
		destroyed = true;
		stopUpdates();
		worker.shutdownNow();
	}

	private void stopUpdates() {
		if (updateListener == null) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			manager.removeUpdates(updateListener);
		}
		updateListener = null;
	}

	// Looks the address up off the main thread (when asked for), then hands the result to the
	// listener on the main thread. One worker thread keeps the results in order.
	private void deliver(final AMapLocation location) {
		if (destroyed) {
			return;
		}
		final boolean needAddress = option.needAddress;
		worker.execute(() -> {
			if (needAddress && location.getErrorCode() == 0) {
				fillAddress(location);
			}
			mainHandler.post(() -> {
				if (!destroyed && listener != null) {
					listener.onLocationChanged(location);
				}
			});
		});
	}

	private void fillAddress(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> list = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address address = list.get(0);
				location.setAddress(address.getAddressLine(0));
				location.setCity(address.getLocality());
			}
		} catch (Exception e) {
			Log.w(TAG, "address lookup failed: " + e);
		}
	}
}
