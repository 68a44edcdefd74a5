/*
 * Stand-in for the Baidu location SDK's client (a device service, not rebuilt here): it hands the
 * device's last known fix from Android's LocationManager to its listeners, with the address and city
 * from android.location.Geocoder when the options ask for an address.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		// Listeners get the fix, if any, at once on the calling thread, unlike the Baidu SDK's
		// client, which locates through its own service and calls back later.
		requestLocation();
	}

	public boolean isStarted() {
		return started;
	}

	/** Delivers the newest last known fix of any provider; nothing when the device has none. */
	public void requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(false)) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		if (best == null) {
			return;
		}
		String addrStr = null;
		String city = null;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					addrStr = found.get(0).getAddressLine(0);
					city = found.get(0).getLocality();
				}
			} catch (IOException e) {
				Log.w("LocationClient", "no address for the fix", e);
			}
		}
		BDLocation location = new BDLocation(best.getLatitude(), best.getLongitude(), addrStr, city);
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}
}
