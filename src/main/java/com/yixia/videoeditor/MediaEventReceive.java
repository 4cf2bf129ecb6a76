/*
 * Receives media broadcasts and passes the external storage state to UtilityAdapter: 0 on mount
 * and 1 on eject, with a toast on eject. The adapter comes from the application; if it is absent,
 * one is obtained and stored back so later callers share it. A private helper builds a dialog
 * offering a back button and one that opens wireless settings.
 */
package com.yixia.videoeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.videoeditor.application.VideoApplication;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DialogUtil;

public class MediaEventReceive extends BroadcastReceiver {
	private static ConnectivityManager connectivityManager;
	private static NetworkInfo networkInfo = null;
	public static boolean isConnect = false;
	private UtilityAdapter utilityAdapter = null;
	private boolean isToast = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		 {
			utilityAdapter = VideoApplication.getInstance().utilityAdapter;
			if (utilityAdapter == null) {
				utilityAdapter = UtilityAdapter.GetInstance();
				VideoApplication.getInstance().utilityAdapter = utilityAdapter;
			}

			// Any other action is ignored.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				utilityAdapter.SetExtData(6, "", 0);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
				DialogUtil.toast(context, "SD卡被拔出，将影响一下拍摄的相关功能！");
				utilityAdapter.SetExtData(6, "", 1);
			}

		}

	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	/**
	 * Returns the dialog without showing it and can't be dismissed except by its buttons; the
	 * caller decides when to show it.
	 */
	private Dialog buildDialog(final Context context, String title) {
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
						// Opens the system wireless settings through its action string.
						context.startActivity(new Intent(
								"android.settings.WIRELESS_SETTINGS"));
					}
				});

		Dialog dialog = builder.create();

		return dialog;
	}
}
