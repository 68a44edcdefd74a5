/*
 * Watches connectivity broadcasts and reports the current network kind to a list of observers.
 * Observers and the system registration are managed apart: callers add observers and call
 * registerReceiver. unRegisterReceiver only takes effect once every observer has been removed.
 * Each broadcast reads the type fresh from ConnectivityManager instead of from the intent.
 */
package com.zalneno.smw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered observers when connectivity changes. The receiver stays registered while
 * any observer is.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	public interface NetworkObserver {
		void onNetworkStateChanged(int networkType);
	}

	private final Context mContext;
	private final List<NetworkObserver> mObservers = new ArrayList<NetworkObserver>();
	/**
	 * Keeps the receiver from being registered with the context twice. It also prevents
	 * unregistering one that was never registered, which unregisterReceiver rejects with an
	 * exception.
	 */
	private boolean mRegistered;

	public NetworkStateReceiver(Context context) {
		mContext = context;
	}

	/** NETWORK_NONE without a connected network, else NETWORK_WIFI or NETWORK_MOBILE. */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Any connected type other than Wi-Fi, such as ethernet, is reported as NETWORK_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	public void registerNetworkObserver(NetworkObserver observer) {
		// The contains check keeps an observer from being called twice for one change.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void unregisterNetworkObserver(NetworkObserver observer) {
		mObservers.remove(observer);
	}

	public void registerReceiver() {
		if (!mRegistered) {
			mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			mRegistered = true;
		}
	}

	/** Unregisters only when no observer is left. */
	public void unRegisterReceiver() {
		if (mRegistered && mObservers.isEmpty()) {
			mContext.unregisterReceiver(this);
			mRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = getNetworkType();
		// Iterates over a copy, so an observer may register or unregister during its callback
		// without a ConcurrentModificationException.
		for (NetworkObserver observer : new ArrayList<NetworkObserver>(mObservers)) {
			observer.onNetworkStateChanged(type);
		}
	}
}
