/*
 * Binds each row of a download cursor to an inflated download list item, showing title, date,
 * percent, size and per-row action buttons. bindView reads the row at the adapter cursor's current
 * position and fills a ViewHolder cached in the view's tag. It then attaches listeners that carry
 * that row's download id. Those listeners call the DownloadManager built in the constructor to
 * pause, resume, restart or remove the download, or open a detail screen. Expanded rows are
 * remembered in a shared id map, so recycled views restore the right bottom-area state.
 */
package com.yixia.videoeditor.download.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.download.DownloadManager;
import com.yixia.videoeditor.download.DownloadReceiver;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.DateUtil;
import com.yixia.videoeditor.util.Utils;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadAdapter extends CursorAdapter {
	private Context mContext;
	private Cursor mCursor;
	private Resources mResources;
	private DownloadManager mDownloadManager;
	/**
	 * Holds the ids of rows whose bottom area is expanded. Only the presence of a key matters, and
	 * the stored value is always true. The map outlives individual views, so the expanded state
	 * survives scrolling.
	 */
	private ConcurrentHashMap<Long, Boolean> mSelectedIdsMap;

	/**
	 * Column indices are looked up once in the constructor and reused for every row, so the cursor
	 * must keep the same columns for as long as it is bound.
	 */
	private int mIdColumnId;
	private int mTitleColumnId;
	private int mStatusColumnId;
	private int mCurrentBytesColumnId;
	private int mTotalBytesColumnId;
	private int mDateColumnId;
	private int mUriColumnId;

	public DownloadAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		this.mContext = context;
		this.mCursor = cursor;

		mResources = mContext.getResources();
		mDownloadManager = new DownloadManager(
				mContext.getContentResolver(),
				"com.yixia.videoeditor.sina",
				DownloadReceiver.class.getName());

		// getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is
		// missing, so the query's projection must include all seven.
		mIdColumnId = cursor.getColumnIndexOrThrow("_id");
		mTitleColumnId = cursor
				.getColumnIndexOrThrow("title");
		mStatusColumnId = cursor
				.getColumnIndexOrThrow("status");
		mCurrentBytesColumnId = cursor
				.getColumnIndexOrThrow("current_bytes");
		mTotalBytesColumnId = cursor
				.getColumnIndexOrThrow("total_size");
		mDateColumnId = cursor
				.getColumnIndexOrThrow("last_modified_timestamp");
		mUriColumnId = cursor.getColumnIndexOrThrow("uri");

		this.mSelectedIdsMap = new ConcurrentHashMap<Long, Boolean>();
	}

	/**
	 * Inflates without a parent. The layout's root must be a DownloadItem, or the cast throws
	 * ClassCastException.
	 */
	public View newView() {
		LayoutInflater mLiInflater = LayoutInflater.from(mContext);
		DownloadItem view = (DownloadItem) mLiInflater.inflate(
				R.layout.download_list_item, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindView(view);
	}

	/**
	 * Reads from mCursor rather than from a passed cursor, so it relies on the caller having moved
	 * mCursor to this view's row, as CursorAdapter does before it calls bindView.
	 */
	public void bindView(View view) {
		if (!(view instanceof DownloadItem)) {
			return;
		}

		// The holder is created once per inflated view and stored in its tag, so recycled views
		// skip the findViewById lookups.
		ViewHolder vHolder = (ViewHolder) view.getTag();
		if (vHolder == null) {
			vHolder = new ViewHolder();
			vHolder.titleTextView = (TextView) view
					.findViewById(R.id.download_title);
			vHolder.sizeTextView = (TextView) view.findViewById(R.id.size_text);
			vHolder.statusTextView = (TextView) view
					.findViewById(R.id.status_text);
			vHolder.lastModifiedDateTextView = (TextView) view
					.findViewById(R.id.last_modified_date);
			vHolder.downloadProgressBar = (ProgressBar) view
					.findViewById(R.id.progress_bar);
			vHolder.toggleImageView = (ImageView) view
					.findViewById(R.id.btn_toggle);
			vHolder.pauseButton = (Button) view.findViewById(R.id.btn_pause);
			vHolder.deleteButton = (Button) view.findViewById(R.id.btn_delete);
			vHolder.detailButton = (Button) view.findViewById(R.id.btn_detail);
			vHolder.bottomAreaView = (View) view.findViewById(R.id.bottom_area);
			view.setTag(vHolder);
		}

		long downloadId = mCursor.getLong(mIdColumnId);
		((DownloadItem) view).setDownloadId(downloadId);

		String value = mCursor.getString(mTitleColumnId);
		String title = value;
		// Null or empty titles fall back to a placeholder string.
		if (TextUtils.isEmpty(title)) {
			title = mResources.getString(R.string.missing_title);
		}
		vHolder.titleTextView.setText(title);

		vHolder.lastModifiedDateTextView.setText(getDateString());

		long total = mCursor.getLong(mTotalBytesColumnId);
		long progress = mCursor.getLong(mCurrentBytesColumnId);
		int status = mCursor.getInt(mStatusColumnId);

		// The percent is computed in long arithmetic before the int cast, so large byte counts do
		// not overflow. For example, 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25%". A
		// total of zero or less yields 0, which avoids dividing by zero.
		int totalSoFar = 0;
		if (total <= 0l) {
			totalSoFar = 0;
		} else {
			totalSoFar = (int) ((progress * 100) / total);
		}
		vHolder.statusTextView.setText(totalSoFar + "%");
		vHolder.downloadProgressBar.setProgress(totalSoFar);
		String sizeText = getSizeText(total, status);
		vHolder.sizeTextView.setText(sizeText);
		vHolder.toggleImageView
				.setOnClickListener(new OnBtnToggleClickListener(downloadId,
						vHolder.bottomAreaView));
		// Visibility is reset from the map on every bind, because a recycled view may still show
		// the area as it was expanded for a different download.
		vHolder.bottomAreaView.setVisibility(mSelectedIdsMap
				.containsKey(downloadId) ? View.VISIBLE : View.GONE);

		// The label set here is what the click listener compares against to choose pause, restart
		// or resume, so the labels and the actions must stay in step.
		if (DownloadManager.isDownloadComplete(status)) {
			vHolder.pauseButton.setVisibility(View.GONE);
		} else {
			if (DownloadManager.isDownloadRunning(status)) {
				vHolder.pauseButton.setText(R.string.btn_pause);
			} else {
				if (DownloadManager.isDownloadError(status)) {
					vHolder.pauseButton.setText(R.string.btn_restart);
				} else {
					vHolder.pauseButton.setText(R.string.btn_continue);
				}
			}
		}

		// One listener instance serves all three buttons and branches on the id of the clicked
		// view.
		OnOperateBtnClickListener operateBtnListener = new OnOperateBtnClickListener(
				downloadId, mCursor.getString(mUriColumnId));
		vHolder.pauseButton.setOnClickListener(operateBtnListener);
		vHolder.detailButton.setOnClickListener(operateBtnListener);
		vHolder.deleteButton.setOnClickListener(operateBtnListener);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newView();
	}

	class ViewHolder {
		TextView titleTextView;
		TextView sizeTextView;
		TextView statusTextView;
		TextView lastModifiedDateTextView;
		ProgressBar downloadProgressBar;
		ImageView toggleImageView;
		Button pauseButton;
		Button deleteButton;
		Button detailButton;
		View bottomAreaView;
	}

	/**
	 * Reads the row's last-modified value as milliseconds and formats it as a year-month-day
	 * string.
	 */
	private String getDateString() {
		Date date = new Date(mCursor.getLong(mDateColumnId));
		return DateUtil.format(date, "yyyy-MM-dd");
	}

	/**
	 * A non-negative total is formatted as a file size, so 0 shows as a zero size. A negative
	 * total shows an error placeholder for failed downloads and a missing-size placeholder
	 * otherwise.
	 */
	private String getSizeText(long totalBytes, int status) {
		String sizeText;
		if (totalBytes >= 0) {
			sizeText = Formatter.formatFileSize(mContext, totalBytes);
		} else {
			if (DownloadManager.isDownloadError(status)) {
				sizeText = mResources.getString(R.string.error_size);
			} else {
				sizeText = mResources.getString(R.string.missing_size);
			}
		}
		return sizeText;
	}

	class OnOperateBtnClickListener implements View.OnClickListener {
		private final long mDownloadId;
		private final String mUri;

		public OnOperateBtnClickListener(long downloadId, String uri) {
			this.mDownloadId = downloadId;
			this.mUri = uri;
		}

		@Override
		public void onClick(View v) {
			// Removal only happens after the user confirms in the dialog; cancel just dismisses
			// it.
			if (v.getId() == R.id.btn_delete) {
				new AlertDialog.Builder(v.getContext())
						.setTitle(R.string.hint)
						.setMessage(R.string.alert_delete)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mDownloadManager.remove(mDownloadId);
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.alert_dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else if (v.getId() == R.id.btn_pause) {
				Button pauseBtn = (Button) v;
				// The action is picked from the button's current text. The pause label pauses, the
				// restart label restarts, and any other label resumes.
				if (TextUtils.equals(pauseBtn.getText(),
						mResources.getString(R.string.btn_pause))) {
					mDownloadManager.pauseDownload(mDownloadId);
				} else {
					if (TextUtils.equals(pauseBtn.getText(),
							mResources.getString(R.string.btn_restart))) {
						mDownloadManager.restartDownload(mDownloadId);
					} else {
						mDownloadManager.resumeDownload(mDownloadId);
					}
				}
			} else if (v.getId() == R.id.btn_detail) {
				// the file name without extension is the video's scid
				String fileName = mUri.substring(mUri.lastIndexOf("/") + 1,
						mUri.length());
				// Keeps everything before the first '.', so ".../abc123.mp4" gives "abc123". A
				// name with no '.' makes indexOf return -1, and substring then throws.
				String scid = fileName.substring(0, fileName.indexOf("."));
				Utils.startVideoDetailActivity(v.getContext(), scid);
			}
		}
	}

	/**
	 * Toggles a row's bottom area and records the choice in mSelectedIdsMap, keyed by download id.
	 * The area view is the one captured at bind time, and bindView replaces this listener on each
	 * rebind.
	 */
	class OnBtnToggleClickListener implements View.OnClickListener {

		private long mDownloadId;
		private View mArea;

		public OnBtnToggleClickListener(long downloadId, View area) {
			this.mDownloadId = downloadId;
			this.mArea = area;
		}

		@Override
		public void onClick(View v) {
			ImageView toggleBtn = (ImageView) v;

			if (mSelectedIdsMap.containsKey(mDownloadId)) {
				mSelectedIdsMap.remove(mDownloadId);
				mArea.setVisibility(View.GONE);
			} else {
				mSelectedIdsMap.put(mDownloadId, true);
				mArea.setVisibility(View.VISIBLE);
			}
		}
	}
}
