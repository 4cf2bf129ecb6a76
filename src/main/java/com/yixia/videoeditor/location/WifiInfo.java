/*
 * Holds one immutable Wi-Fi access point reading, sorts by signal strength and turns into the JSON
 * for the wifi_towers array.
 */
package com.yixia.videoeditor.location;

import org.json.JSONObject;

/**
 * wifi信息。
 * 
 * 
 */
public class WifiInfo implements Comparable<WifiInfo> {
	public final String mac;
	public final int dBm;
	public final String ssid;

	public WifiInfo(String mac, int dBm, String ssid) {
		this.mac = mac;
		this.dBm = dBm;
		this.ssid = ssid;
	}

	public JSONObject getGoogleLoc() {
		JSONObject json = new JSONObject();
		try {
			json.put("mac_address", mac);
			json.put("signal_strength", dBm);
			json.put("ssid", ssid);
			json.put("age", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int compareTo(WifiInfo other) {
		// Orders the strongest signal first: with this at -40 and other at -70, -70 - (-40) = -30
		// is negative, so -40 comes before -70.
		return (other.dBm - dBm);
	}

}
