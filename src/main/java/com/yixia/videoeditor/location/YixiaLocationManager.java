package com.yixia.videoeditor.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;

import com.yixia.videoeditor.util.YixiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class YixiaLocationManager {
	/**
	 * Name of the network location provider.
	 * <p>
	 * This provider determines location based on availability of cell tower and
	 * WiFi access points. Results are retrieved by means of a network lookup.
	 */
	public static final String NETWORK_PROVIDER = "network";

	/**
	 * Name of the GPS location provider.
	 * <p>
	 * This provider determines location using satellites. Depending on
	 * conditions, this provider may take a while to return a location fix.
	 * <p>
	 * Requires the permission
	 * android.Manifest.permission.ACCESS_FINE_LOCATION.
	 */
	public static final String GPS_PROVIDER = "gps";

	/**
	 * Created by the first getInstance call and then reused; it holds one GPS and one network
	 * provider.
	 */
	static YixiaLocationManager instance = null;

	private Map<String, YixiaLocationProvider> providers = new HashMap<String, YixiaLocationProvider>();

	// ctx 在各YixiaLocationProvider中会使用，
	// accessToken 在YixiaNetworkProvider中会用到
	public static YixiaLocationManager getInstance(Context ctx, String accessToken) {
		// Only the first call's context and token are used; later arguments are ignored.
		if (instance == null) {
			instance = new YixiaLocationManager(ctx, accessToken);
		}
		return instance;
	}

	private YixiaLocationManager(Context ctx, String accessToken) {

		providers.put(GPS_PROVIDER, new YixiaGPSProvider(ctx));
		providers.put(NETWORK_PROVIDER, new YixiaNetworkProvider(ctx, accessToken));
	}

	public List<String> getAllProviders() {
		return new ArrayList<String>(providers.keySet());
	}

	/**
	 * Returns GPS whenever it passes the criteria. Otherwise it returns the network name, even if
	 * that provider is disabled or fails the criteria too.
	 */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return getProviders(criteria, enabledOnly).contains(GPS_PROVIDER) ? GPS_PROVIDER : NETWORK_PROVIDER;
	}

	public Location getLastKnownLocation(String provider) {
		YixiaLocationProvider p = providers.get(provider);
		return p == null ? null : p.getLastKnownLocation();
	}

	public YixiaLocationProvider getProvider(String name) {
		return providers.get(name);
	}

	public List<String> getProviders(Criteria criteria, boolean enabledOnly) {
		List<String> list = new ArrayList<String>();
		// The order follows HashMap iteration and is not fixed.
		for (String key : providers.keySet()) {
			YixiaLocationProvider p = providers.get(key);

			if (enabledOnly && !p.isEnabled()) {
				continue;
			}
			if (p.meetsCriteria(criteria)) {
				list.add(key);
			}
		}
		return list;
	}

	public List<String> getProviders(boolean enabledOnly) {
		List<String> list;
		if (!enabledOnly) {
			list = new ArrayList<String>(providers.keySet());
		} else {
			list = new ArrayList<String>();
			for (String key : providers.keySet()) {
				if (providers.get(key).isEnabled()) {
					list.add(key);
				}
			}
		}

		return list;
	}

	public boolean isProviderEnabled(String provider) {
		YixiaLocationProvider p = providers.get(provider);
		return p == null ? false : p.isEnabled();
	}

	/**
	 * An unknown provider name is logged and otherwise ignored.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		YixiaLog.systemErr("registry location provider:<" + provider + ">");
		YixiaLocationProvider p = providers.get(provider);
		if (p != null) {
			p.requestLocationUpdates(minTime, minDistance, listener);
		}
	}

	/**
	 * Sends the listener to every provider, so callers need not remember which one they registered
	 * with.
	 */
	public void removeUpdates(LocationListener listener) {
		for (String key : providers.keySet()) {
			YixiaLocationProvider p = providers.get(key);
			p.removeUpdates(listener);

		}

	}

}
