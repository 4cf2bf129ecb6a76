/*
 * Finds the device position without GPS by polling on a Timer thread. Each run gathers the cell
 * tower and Wi-Fi readings into one JSON body, posts it to a web location service, caches the
 * result and passes it to the most recently registered listener. The listeners list is also the
 * lock for the current task, so requestLocationUpdates and removeUpdates replace or cancel the
 * task under it.
 */
package com.yixia.videoeditor.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;

import com.yixia.videoeditor.download.AndroidHttpClient;
import com.yixia.videoeditor.util.YixiaLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides a mechanism for an application to access data from the network
 * location provider.
 * 
 * 
 */
public class YixiaNetworkProvider implements YixiaLocationProvider {
	private boolean enabled = true;
	/**
	 * Floor for the polling period, in milliseconds.
	 */
	private static final long MIN_DELAY = 30000;

	/**
	 * Written on the timer thread and read by getLastKnownLocation on the caller's thread; it
	 * stays null until the first successful request.
	 */
	private Location lastLocation;
	private LinkedList<LocationListener> listeners;
	private Timer timer;
	/**
	 * At most one polling task exists at a time; it is replaced on each request and cancelled when
	 * the last listener is removed.
	 */
	private TimerTask task;

	private Context mContext;
	private String accessToken;

	private CellIdInfoManager mCellIdInfoManager;
	private WifiInfoManager mWifiInfoManager;

	public YixiaNetworkProvider(Context ctx, String token) {
		this.mContext = ctx;
		this.accessToken = token;
		this.timer = new Timer();
		this.listeners = new LinkedList<LocationListener>();

		mCellIdInfoManager = new CellIdInfoManager(mContext);
		mWifiInfoManager = new WifiInfoManager(mContext);
	}

	@Override
	public Location getLastKnownLocation() {
		return lastLocation;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean meetsCriteria(Criteria criteria) {
		// The network fix has no altitude or speed, so any criteria that ask for either are
		// refused; the accuracy value must be at least ACCURACY_MEDIUM's, and cost must be
		// allowed.
		return !criteria.isAltitudeRequired() && !criteria.isSpeedRequired() && (criteria.getAccuracy() >= Criteria.ACCURACY_MEDIUM)
				&& criteria.isCostAllowed();
	}

	@Override
	public void removeUpdates(LocationListener listener) {
		synchronized (listeners) {
			if (this.listeners.remove(listener)) {
				YixiaLog.systemErr("listener was removed");
			} else {
				YixiaLog.systemErr("listener was not removed");
			}
			// Removing the last listener stops polling, but the Timer thread stays alive for later
			// requests.
			if (listeners.isEmpty() && task != null) {
				task.cancel();
				task = null;
			}
		}
	}

	@Override
	public void requestLocationUpdates(long minTime, float minDistance, LocationListener listener) {
		// Each call replaces the timer task with one that runs at once and then every minTime, so
		// 5000 becomes 30000. minDistance is not used.
		synchronized (listeners) {
			listeners.addLast(listener);
			minTime = (minTime < MIN_DELAY ? MIN_DELAY : minTime);
			if (task != null) {
				task.cancel();
			}
			task = new LocTask();
			timer.schedule(task, 0, minTime);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private class LocTask extends TimerTask {

		@Override
		public void run() {

			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("version", "1.1.0");
				json.put("host", "api.weibo.com/2/location/mobile/get_location");
				json.put("request_address", false);

				// GSM is checked before CDMA; if the phone is neither, or no cell is found, the
				// body has no radio_type or cell_towers.
				if (mCellIdInfoManager.isGsm()) {
					ArrayList<CellIdInfo> cellIdInfos = mCellIdInfoManager.getGsmCellIdInfos();
					if (cellIdInfos != null) {
						json.put("radio_type", "gsm");
						JSONArray jsonArray = new JSONArray();
						for (CellIdInfo cellInfo : cellIdInfos) {
							jsonArray.put(cellInfo.getGoogleLoc());
						}
						json.put("cell_towers", jsonArray);
					}
				} else if (mCellIdInfoManager.isCdma()) {
					CellIdInfo cellInfo = mCellIdInfoManager.getCdmaCellIdInfo();
					if (cellInfo != null) {
						json.put("radio_type", "cdma");
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(cellInfo.getGoogleLoc());
						json.put("cell_towers", jsonArray);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any error while adding cell data drops the whole body, so the Wi-Fi step starts
				// again from scratch.
				json = null;
			}

			try {
				ArrayList<WifiInfo> wifiInfos = mWifiInfoManager.getWifiInfos();
				if (wifiInfos != null) {
					// When the cell step failed, a new body is built with maps.google.com as the
					// host instead of the weibo host.
					if (json == null) {
						json = new JSONObject();
						json.put("version", "1.1.0");
						json.put("host", "maps.google.com");
						json.put("request_address", false);
					}

					JSONArray jsonArray = new JSONArray();
					for (WifiInfo wifiInfo : wifiInfos) {
						jsonArray.put(wifiInfo.getGoogleLoc());
					}
					json.put("wifi_towers", jsonArray);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A Wi-Fi failure also drops any cell data already gathered, so no request is sent
				// this round.
				json = null;
			}

			Location loc = null;
			if (json != null) {
				try {
					loc = requestLocation(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed round keeps the previous lastLocation, and the Location is copied so the
			// cache does not share the object.
			if (loc != null) {
				lastLocation = new Location(loc);
			}

			LocationListener listener = null;
			synchronized (listeners) {
				if (listeners.size() > 0) {
					// Only the listener added last gets the result; earlier ones stay registered
					// but are not called.
					listener = listeners.get(listeners.size() - 1);
				}
			}
			if (listener != null) {
				// Called outside the lock and on the timer thread, with null when the round
				// failed.
				listener.onLocationChanged(loc);
			}
		}

		/**
		 * Posts the JSON to the location endpoint with the access token as the source parameter
		 * and builds a Location named "CellID" from the reply's location object.
		 */
		private Location requestLocation(JSONObject json) throws Exception {
			Location loc = null;
			AndroidHttpClient httpClient = null;
			try {
				httpClient = AndroidHttpClient.newInstance("AndroidDownloadManager", mContext);
				HttpPost httpPost = new HttpPost(
						"https://api.weibo.com/2/location/mobile/get_location.json?source=" + accessToken);

				StringEntity stringEntity = new StringEntity(json.toString());
				httpPost.setEntity(stringEntity);

				HttpResponse httpResponse = httpClient.execute(httpPost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				HttpEntity httpEntiry = httpResponse.getEntity();
				byte[] data = null;
				// A non-2xx status leaves data null, so building the string below throws and the
				// method returns null.
				if (statusCode / 100 == 2) {
					data = EntityUtils.toByteArray(httpEntiry);
				}
				httpEntiry.consumeContent();
				httpClient.close();

				JSONObject locJson = new JSONObject(new String(data, "utf-8"));

				double latitude = 0;
				double longitude = 0;
				int accuracy = 0;
				// A reply without a location key still gives a Location at latitude 0, longitude 0
				// and accuracy 0.
				if (locJson.has("location")) {
					latitude = locJson.getJSONObject("location").getDouble("latitude");
					longitude = locJson.getJSONObject("location").getDouble("longitude");
					accuracy = locJson.getJSONObject("location").getInt("accuracy");
				}

				loc = new Location("CellID");
				loc.setLatitude(latitude);
				loc.setLongitude(longitude);
				loc.setAccuracy(accuracy);

			} catch (Exception e) {
				// 请求或解析失败时返回已得到的结果（通常为null）
			} finally {
				if (httpClient != null) {
					httpClient.close();
				}
			}

			return loc;
		}

	}

}
