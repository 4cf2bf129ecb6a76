/*
 * Wraps the platform GPS provider of LocationManager in the YixiaLocationProvider interface and
 * adds its own on/off flag on top of the system setting.
 */
package com.yixia.videoeditor.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

/**
 * Provides a mechanism for an application to access data from the GPS location
 * module.
 * 
 * 
 */
public class YixiaGPSProvider implements YixiaLocationProvider {
	/**
	 * A software switch set through setEnabled; it changes only isEnabled, not the update calls.
	 */
	private boolean enabled = true;

	private LocationManager lm;

	private Context ctx;

	public YixiaGPSProvider(Context ctx) {
		this.ctx = ctx;
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public Location getLastKnownLocation() {
		return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean isEnabled() {
		// Both this flag and the system GPS setting must be on for the provider to count as
		// enabled.
		if (!enabled) {
			return false;
		}
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean meetsCriteria(Criteria criteria) {
		LocationProvider provider = lm.getProvider(LocationManager.GPS_PROVIDER);
		// A device with no GPS provider never meets any criteria.
		return provider != null && provider.meetsCriteria(criteria);
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		lm.removeUpdates(listener);
	}

	@Override
	public void requestLocationUpdates(long minTime, float minDistance, LocationListener listener) {
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
