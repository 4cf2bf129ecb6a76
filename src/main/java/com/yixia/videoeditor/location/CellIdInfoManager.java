/*
 * Reads the serving cell, and for GSM also the neighbouring cells, from TelephonyManager and wraps
 * each one in a CellIdInfo for the network location request. The phone type is fixed in the
 * constructor, and the caller picks getGsmCellIdInfos or getCdmaCellIdInfo from isGsm or isCdma.
 */
package com.yixia.videoeditor.location;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取手机当前用来定位的基站信息。
 * 
 * 
 */
public class CellIdInfoManager {

	private TelephonyManager mTelephonyManager;
	private final PhoneStateListener listener;
	private boolean mIsGsm = false;
	private boolean mIsCdma = false;

	public CellIdInfoManager(Context context) {
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener();
		// LISTEN_NONE registers the listener for no events, so no phone state callbacks ever
		// arrive.
		mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		// The phone type is read only here, so a later change of radio is not seen by isGsm or
		// isCdma.
		mIsGsm = (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM);
		mIsCdma = (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);	
	}

	public ArrayList<CellIdInfo> getGsmCellIdInfos() {
		GsmCellLocation cellLocation = (GsmCellLocation) mTelephonyManager.getCellLocation();
		// No serving cell gives null rather than an empty list, and the caller then leaves
		// cell_towers out.
		if (cellLocation == null) {
			return null;
		}

		ArrayList<CellIdInfo> cellList = new ArrayList<CellIdInfo>();

		String networkOperator = mTelephonyManager.getNetworkOperator();
		int mcc = 0, mnc = 0;
		// The first three digits are the country code and the rest the network code, so "12345"
		// gives mcc 123 and mnc 45; any other length or a null string leaves both at 0.
		if (networkOperator != null && (networkOperator.length() == 5 || networkOperator.length() == 6)) {
			mcc = Integer.valueOf(networkOperator.substring(0, 3));
			mnc = Integer.valueOf(networkOperator.substring(3, networkOperator.length()));
		}

		int locationAreaCode = cellLocation.getLac();

		CellIdInfo currentCell = new CellIdInfo("gsm", cellLocation.getCid(), locationAreaCode, mcc, mnc);
		cellList.add(currentCell);

		// Neighbour entries reuse the serving cell's area, country and network codes, because only
		// their cell ids are read; null entries are skipped.
		List<NeighboringCellInfo> list = this.mTelephonyManager.getNeighboringCellInfo();
		if (list != null && list.size() > 0) {
			for (NeighboringCellInfo nInfo : list) {
				if (nInfo == null) {
					continue;
				}
				CellIdInfo info = new CellIdInfo("gsm", nInfo.getCid(), locationAreaCode, mcc, mnc);
				cellList.add(info);
			}
		}

		return cellList;
	}

	/**
	 * The base station id fills cellId and the network id fills locationAreaCode; any exception,
	 * such as a missing location, gives null.
	 */
	public CellIdInfo getCdmaCellIdInfo() {
		CellIdInfo cell = null;
		try {
			int mcc = 0, mnc = 0;
			String networkOperator = mTelephonyManager.getNetworkOperator();
			if (networkOperator != null && (networkOperator.length() == 5 || networkOperator.length() == 6)) {
				mcc = Integer.valueOf(networkOperator.substring(0, 3));
				mnc = Integer.valueOf(networkOperator.substring(3, networkOperator.length()));
			}
			CdmaCellLocation cellLocation = (CdmaCellLocation) mTelephonyManager.getCellLocation();
			int cellId = cellLocation.getBaseStationId();
			int locationAreaCode = cellLocation.getNetworkId();
			cell = new CellIdInfo("cdma", cellId, locationAreaCode, mcc, mnc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cell;
	}

	public boolean isGsm() {
		return mIsGsm;
	}

	public boolean isCdma() {
		return mIsCdma;
	}

}
