/*
 * Common contract that lets YixiaLocationManager treat the GPS and the network providers alike:
 * query the last fix, check enabled state and criteria, and start or stop updates for a listener.
 */
package com.yixia.videoeditor.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;

public interface YixiaLocationProvider {

	public Location getLastKnownLocation();

	public boolean isEnabled();

	public boolean meetsCriteria(Criteria criteria);

	public void removeUpdates(LocationListener listener);

	public void requestLocationUpdates(long minTime, float minDistance, LocationListener listener);

	public void setEnabled(boolean enabled);

}
