/*
 * Reacts to connectivity broadcasts. It sorts the current network into a class and reports that
 * class through UtilityAdapter.SetExtData with key 5. It also keeps a process-wide connected flag
 * in isConnect. onReceive first makes sure the application holds a UtilityAdapter, then maps the
 * type from NetworkUtil.getNetwork to the value 1, 2 or 3, or reports 0 when no network is
 * available. isNetworkType repeats the same mapping for callers that pass their own adapter.
 */
package com.yixia.videoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.NetworkUtil;

/**
 *        网络变化监听
 *
 */
public class NetEventReceive extends BroadcastReceiver {
	/**
	 * Static, so other classes can read the last state seen by any receiver instance; it stays
	 * false until the first broadcast is handled.
	 */
	public static boolean isConnect;
	private UtilityAdapter utilityAdapter;
	/**
	 * Per-instance flag: the first disconnect only sets it, so the error message appears from the
	 * second disconnect handled by the same receiver object.
	 */
	private boolean isToast = false;
	static {
		isConnect = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reuses the application's adapter and creates and stores one only when the application
		// has none, so later broadcasts share the same adapter.
		utilityAdapter = VideoApplication.getInstance().utilityAdapter;
		if(utilityAdapter == null) {
			utilityAdapter = UtilityAdapter.GetInstance();
			VideoApplication.getInstance().utilityAdapter = utilityAdapter;
		}
		if (NetworkUtil.isNetworkAvailable(context)) {
			isConnect = true;
			final int netType = NetworkUtil.getNetwork(context);
			// Example: types 1 and 2 send value 1; types 3, 4, 5, 6, 8 and 10 send value 2; any
			// other type, such as 7, falls to default and sends 3.
			switch (netType) {
			case 1:
				utilityAdapter.SetExtData(5, "", 1);
				break;
			case 2:
				utilityAdapter.SetExtData(5, "", 1);
				break;
			case 8:
			case 3:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 4:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 5:
			case 6:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 10:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			default:
				utilityAdapter.SetExtData(5, "", 3);
				break;
			}
		} else {
			// With no network available it reports value 0 and clears isConnect before deciding
			// whether to show the message.
			utilityAdapter.SetExtData(5, "", 0);
			isConnect = false;
			// 第一次断网不提示
			if (isToast) {
				VideoApplication.getInstance().networkErrorMsg();
			} else {
				isToast = true;
			}
		}
	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	/**
	 * 提示设置网络
	 */
	private Dialog buildDialog(final Context context, final String title) {
		// Builds a dialog that cannot be cancelled, titled with the given text; the back button
		// only dismisses it, and the setup button dismisses it and opens the system wireless
		// settings.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.back,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.setup,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
		return builder.create();
	}

	/**
	 * Same type-to-value mapping as onReceive, but for a caller-supplied adapter; it leaves
	 * isConnect and the disconnect message untouched.
	 */
	public static void isNetworkType(Context context, UtilityAdapter utilityAdapter) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			final int netType = NetworkUtil.getNetwork(context);
			switch (netType) {
			case 1:
				utilityAdapter.SetExtData(5, "", 1);
				break;
			case 2:
				utilityAdapter.SetExtData(5, "", 1);
				break;
			case 8:
			case 3:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 4:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 5:
			case 6:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			case 10:
				utilityAdapter.SetExtData(5, "", 2);
				break;
			default:
				utilityAdapter.SetExtData(5, "", 3);
				break;
			}
		} else {
			utilityAdapter.SetExtData(5, "", 0);
		}
	}
}
