/*
 * Runs as a process-wide singleton. start() reads the last known fix synchronously on the calling
 * thread, geocodes it on a new thread, and posts the answer back through a main-looper Handler. A
 * request counter lets stop() or a newer start() discard answers still in flight. The counter and
 * the listener are checked on the main thread at delivery time, not when start() was called.
 */
package com.af.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.cyraren.baobao.MainApp;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device: the most accurate last known location of any provider, reverse-geocoded
 * on a background thread; the listener gets the result (null when there is no location) on the
 * main thread.
 */
public class BaiduMapUtil {

	public interface OnLocateLResultistener {
		void onLocateResult(BDLocation location);
	}

	private static BaiduMapUtil instance;

	private OnLocateLResultistener listener;
	/** Bumped by start() and stop(); an answer is delivered only if no call came after its start(). */
	private int request;

	/**
	 * synchronized, so two threads calling at once cannot create two instances.
	 */
	public static synchronized BaiduMapUtil getInstance() {
		if (instance == null) {
			instance = new BaiduMapUtil();
		}
		return instance;
	}

	public void setOnLocateLResultistener(OnLocateLResultistener listener) {
		this.listener = listener;
	}

	public void start() {
		// Example: start() takes id 1 and stop() raises request to 2, so the posted answer sees 1
		// != 2 and is dropped. If a second start() raises it to 2 instead, only the second answer
		// is delivered.
		final int id = ++request;
		// Read before the thread starts; only the geocoding runs in the background.
		final Location location = lastKnownLocation();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without any last known location the listener gets null. A failed geocode still
				// yields a result, built with a null address.
				final BDLocation result = location == null ? null : new BDLocation(location, address(location));
				main.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the answer arrives, so one set after start()
						// still receives it.
						if (id == request && listener != null) {
							listener.onLocateResult(result);
						}
					}
				});
			}
		}).start();
	}

	/** Drops a pending answer; the listener stays for a later start(). */
	public void stop() {
		request++;
	}

	private static Location lastKnownLocation() {
		LocationManager lm = (LocationManager) MainApp.mainApp.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Passing true limits the loop to enabled providers.
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// A smaller accuracy value means a tighter radius, so the least uncertain fix wins.
			// Age is not compared, so an old precise fix beats a recent coarse one.
			if (l != null && (best == null || l.getAccuracy() < best.getAccuracy())) {
				best = l;
			}
		}
		return best;
	}

	private static Address address(Location location) {
		try {
			// Asks for at most one result, with address text in the Chinese locale.
			List<Address> list = new Geocoder(MainApp.mainApp, Locale.CHINA)
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (IOException e) {
			// A network or service failure gives a location without an address rather than no
			// location.
			return null;
		}
	}
}
