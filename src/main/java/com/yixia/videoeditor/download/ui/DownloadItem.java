package com.yixia.videoeditor.download.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root view of one row of the download list, holding the id of the download it shows.
 */
public class DownloadItem extends RelativeLayout {
	private long mDownloadId = -1;

	public DownloadItem(Context context) {
		super(context);
	}

	public DownloadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDownloadId(long id) {
		mDownloadId = id;
	}
}
