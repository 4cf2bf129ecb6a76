/*
 * Lists nearby access points as WifiInfo, strongest first, with the connected access point added
 * at the front for the network location request.
 */
package com.yixia.videoeditor.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取手机周围热点信息（当前连接的热点排在最前）。
 * 
 * 
 */
public class WifiInfoManager {
	private WifiManager mWifiManager;

	public WifiInfoManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public ArrayList<WifiInfo> getWifiInfos() {
		// Wi-Fi switched off gives null, and the caller then sends no wifi_towers.
		if (!mWifiManager.isWifiEnabled())
			return null;

		android.net.wifi.WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();

		ArrayList<WifiInfo> wifiInfoList = new ArrayList<WifiInfo>();
		List<ScanResult> list = mWifiManager.getScanResults();
		if (list != null) {
			for (ScanResult result : list) {
				wifiInfoList.add(new WifiInfo(result.BSSID, result.level, result.SSID));
			}
			Collections.sort(wifiInfoList);
		}

		if (currentWifiInfo != null && currentWifiInfo.getBSSID() != null) {
			WifiInfo wifiInfo = new WifiInfo(currentWifiInfo.getBSSID(), currentWifiInfo.getRssi(), currentWifiInfo.getSSID());
			// The connected access point goes in front of the sorted scan results, so it can
			// appear twice: first, and again at its place by strength.
			wifiInfoList.add(0, wifiInfo);
		}

		return wifiInfoList;
	}

}
