/*
 * Holds one immutable cell tower reading and turns it into the JSON object that
 * YixiaNetworkProvider puts in the cell_towers array of a location request.
 */
package com.yixia.videoeditor.location;

import org.json.JSONObject;

/**
 * 基站信息。
 * 
 * 
 */
public class CellIdInfo {
	public final String radioType;// 天线协议类型，值为"gsm"或"cdma"
	public final int cellId;
	public final int locationAreaCode;
	public final int mobileCountryCode;
	public final int mobileNetworkCode;

	public CellIdInfo(String radiotype, int cellId, int locationAreaCode, int mobileCountryCode, int mobileNetworkCode) {
		this.radioType = radiotype;
		this.cellId = cellId;
		this.locationAreaCode = locationAreaCode;
		this.mobileCountryCode = mobileCountryCode;
		this.mobileNetworkCode = mobileNetworkCode;
	}

	/**
	 * The object has no radio type because the request sets radio_type once for every tower; age
	 * is always 0, and if a put throws, the entries added so far are still returned.
	 */
	public JSONObject getGoogleLoc() {
		JSONObject json = new JSONObject();
		try {
			json.put("cell_id", cellId);
			json.put("location_area_code", locationAreaCode);
			json.put("mobile_country_code", mobileCountryCode);
			json.put("mobile_network_code", mobileNetworkCode);
			json.put("age", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
