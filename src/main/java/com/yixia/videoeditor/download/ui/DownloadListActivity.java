/*
 * Hosts two download lists, running and finished, on one screen and shows one of them at a time
 * according to mIsDownloading. onCreate picks the mode from saved state or from the launching
 * intent, cancels notifications, runs two DownloadManager queries and wraps each cursor in its own
 * adapter. chooseListToShow is the single place that decides between the active list and the empty
 * text, and it shows the bulk buttons only in running mode. The tab buttons, onResume and a cursor
 * observer all call it. Bulk start and pause walk the running cursor and act on each download id.
 */
package com.yixia.videoeditor.download.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.download.DownloadManager;
import com.yixia.videoeditor.download.DownloadReceiver;
import com.yixia.videoeditor.download.RealSystemFacade;
import com.yixia.videoeditor.download.SystemFacade;
import com.yixia.videoeditor.model.Video;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

/**
 * Shows the lists of running and finished downloads.
 */
public class DownloadListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView mDownloadingListView;
	private ListView mDownloadedListView;
	private TextView mEmptyView;

	private Cursor mDownloadingCursor;
	private Cursor mDownloadedCursor;
	private int mIdColumnId;
	private int mLocalUriColumnId;
	/**
	 * True when the running list is shown. It also decides item-click behaviour, the delete-all
	 * prompt and which bulk buttons are visible.
	 */
	private boolean mIsDownloading;
	private boolean mFromNotification;

	private DateSortedDownloadAdapter mDownloadingAdapter;
	private DateSortedDownloadAdapter mDownloadedAdapter;
	private DownloadManager mDownloadManager;

	private Button mDeleteAllBtn;
	private Button mStartAllBtn;
	private Button mPauseAllBtn;
	private View mStartAllMarginView;
	private View mPauseAllMarginView;
	private MyDataSetObserver mDataSetObserver = new MyDataSetObserver();

	private SystemFacade mSystemFacade;

	/**
	 * Set to the most recently created instance in onCreate and cleared when that instance is
	 * destroyed.
	 */
	public static DownloadListActivity downloadListActivity;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadListActivity = this;
		// Saved state takes priority over the intent, so a recreated activity keeps the tab the
		// user last chose. When only the intent is available, the running list is the default.
		if (savedInstanceState != null) {
			mIsDownloading = savedInstanceState.getBoolean("isDownloading");
			mFromNotification = savedInstanceState
					.getBoolean("fromNotification");
		} else {
			mIsDownloading = getIntent()
					.getBooleanExtra("isDownloading", true);
			mFromNotification = getIntent().getBooleanExtra("fromNotification",
					false);
		}

		setupViews();

		if (mSystemFacade == null) {
			mSystemFacade = new RealSystemFacade(this);
		}
		mSystemFacade.cancelAllNotifications();
		mDownloadManager = new DownloadManager(getContentResolver(),
				"com.yixia.videoeditor.sina",
				DownloadReceiver.class.getName());
		// The same Query object is changed again for the second call. This works because the first
		// query has already run before its status filter is replaced.
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);

		mDownloadingCursor = mDownloadManager.query(baseQuery
				.setFilterByStatus(23)
				.orderBy("_id", 2));
		mDownloadedCursor = mDownloadManager.query(baseQuery.setFilterByStatus(
				8).orderBy("_id", 2));
		// If either query returned null or a closed cursor, no adapters are set, and
		// chooseListToShow falls back to the empty view.
		if (haveCursors()) {
			startManagingCursor(mDownloadingCursor);
			startManagingCursor(mDownloadedCursor);
			// These indices come from the running cursor but are also used on the finished cursor
			// in onItemClick, so both queries must return the same columns in the same order.
			mIdColumnId = mDownloadingCursor
					.getColumnIndexOrThrow("_id");
			mLocalUriColumnId = mDownloadingCursor
					.getColumnIndexOrThrow("local_uri");

			mDownloadingAdapter = new DateSortedDownloadAdapter(this,
					mDownloadingCursor);
			mDownloadingListView.setAdapter(mDownloadingAdapter);

			mDownloadedAdapter = new DateSortedDownloadAdapter(this,
					mDownloadedCursor);
			mDownloadedListView.setAdapter(mDownloadedAdapter);
		}
		chooseListToShow();
	}

	private void setupViews() {
		setContentView(R.layout.download_list);

		mDownloadingListView = (ListView) findViewById(R.id.downloading_list);
		mDownloadedListView = (ListView) findViewById(R.id.downloaded_list);
		mEmptyView = (TextView) findViewById(R.id.empty);
		mEmptyView.setTextSize(15.0f);

		mDownloadingListView.setOnItemClickListener(this);
		mDownloadedListView.setOnItemClickListener(this);

		mStartAllBtn = (Button) findViewById(R.id.btn_start_all);
		mPauseAllBtn = (Button) findViewById(R.id.btn_pause_all);
		mDeleteAllBtn = (Button) findViewById(R.id.btn_delete_all);
		mStartAllMarginView = (View) findViewById(R.id.start_all_padding);
		mPauseAllMarginView = (View) findViewById(R.id.pause_all_padding);

		mStartAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes each download in the running list. On an empty cursor, moveToFirst
				// leaves it after the last row, so the loop does nothing.
				if (haveCursors()) {
					mDownloadingCursor.moveToFirst();
					for (; mDownloadingCursor.isAfterLast() == false; mDownloadingCursor
							.moveToNext()) {
						mDownloadManager.resumeDownload(mDownloadingCursor
								.getLong(mIdColumnId));
					}

				}
			}
		});
		mPauseAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (haveCursors()) {
					mDownloadingCursor.moveToFirst();
					for (; mDownloadingCursor.isAfterLast() == false; mDownloadingCursor
							.moveToNext()) {
						mDownloadManager.pauseDownload(mDownloadingCursor
								.getLong(mIdColumnId));
					}
				}
			}
		});
		mDeleteAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (haveCursors()) {
					Cursor cursor = activeCursor();
					if (cursor.getCount() > 0) {
						if (mIsDownloading) {
							Html
									.fromHtml(cursor.getCount()
											+ "个任务正在进行，<font color=\"red\">确定删除？</font>");
						} else {
							Html.fromHtml(cursor.getCount()
											+ "个任务已完成，<font color=\"red\">确定删除？</font>");
						}

					}

				}
			}
		});

		// The tabs only flip the mode and redraw; both cursors and adapters stay loaded the whole
		// time.
		Button downloadingTabBtn = (Button) findViewById(R.id.downloading_tab_btn);
		Button downloadedTabBtn = (Button) findViewById(R.id.downloaded_tab_btn);
		downloadingTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDownloading = true;
				chooseListToShow();
			}
		});
		downloadedTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDownloading = false;
				chooseListToShow();
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Running downloads cannot be played, so a toast is shown instead.
		if (mIsDownloading) {
			Toast.makeText(this, R.string.toast_no_download_not_play, Toast.LENGTH_SHORT).show();
		} else {
			if (mDownloadedAdapter.moveCursorToPosition(position)) {
				String localUrl = mDownloadedCursor
						.getString(mLocalUriColumnId);
				if (!TextUtils.isEmpty(localUrl)) {
					// file name is "<scid>.<videoType>"
					String[] localUrlArray = localUrl.substring(
							localUrl.lastIndexOf("/") + 1, localUrl.length())
							.split("[.]");
					// The last path segment is split on '.', so ".../abc123.mp4" gives scid
					// "abc123" and videoType "mp4". A name without a '.' yields a one-element
					// array, and reading index 1 throws.
					Video video = new Video();
					video.playMode = 0;
					video.videoType = localUrlArray[1];
					video.fileName = localUrl;
					video.scid = localUrlArray[0];
					Utils.playActivity(view.getContext(), video);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requery runs before the observer is registered, so chooseListToShow is called
		// explicitly afterwards. The observer is only registered while the activity is resumed.
		if (haveCursors()) {
			refresh();
			mDownloadingCursor.registerDataSetObserver(mDataSetObserver);
			mDownloadedCursor.registerDataSetObserver(mDataSetObserver);
			chooseListToShow();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes the observers added in onResume so that changes are not delivered while the
		// activity is paused; the next resume registers them again.
		if (haveCursors()) {
			mDownloadingCursor.unregisterDataSetObserver(mDataSetObserver);
			mDownloadedCursor.unregisterDataSetObserver(mDataSetObserver);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if no newer instance has replaced it since this one was
		// created.
		if (downloadListActivity == this) {
			downloadListActivity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// These keys must match the ones read back in onCreate.
		outState.putBoolean("isDownloading", mIsDownloading);
		outState.putBoolean("fromNotification", mFromNotification);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void chooseListToShow() {
		// Both lists are hidden first, so that afterwards exactly one of the two list views or the
		// empty text is visible.
		mDownloadingListView.setVisibility(View.GONE);
		mDownloadedListView.setVisibility(View.GONE);

		Cursor cursor = activeCursor();
		// A null cursor, which happens when the queries failed, is treated like an empty list. The
		// empty text is chosen by the current tab.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (mIsDownloading) {
				mEmptyView.setText(R.string.no_downloading);
			} else {
				mEmptyView.setText(R.string.no_downloaded);
			}
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			activeListView().setVisibility(View.VISIBLE);
			// invalidateViews forces the visible rows to rebind, so they pick up new progress and
			// status values.
			activeListView().invalidateViews();
		}

		if (mIsDownloading) {
			mStartAllBtn.setVisibility(View.VISIBLE);
			mPauseAllBtn.setVisibility(View.VISIBLE);
			mStartAllMarginView.setVisibility(View.VISIBLE);
			mPauseAllMarginView.setVisibility(View.VISIBLE);
		} else {
			mStartAllBtn.setVisibility(View.GONE);
			mPauseAllBtn.setVisibility(View.GONE);
			mStartAllMarginView.setVisibility(View.GONE);
			mPauseAllMarginView.setVisibility(View.GONE);
		}
	}

	private ListView activeListView() {
		return mIsDownloading ? mDownloadingListView : mDownloadedListView;
	}

	/**
	 * Returns the cursor for the current tab; it can be null when onCreate got no cursors.
	 */
	private Cursor activeCursor() {
		return mIsDownloading ? mDownloadingCursor : mDownloadedCursor;
	}

	private void refresh() {
		mDownloadingCursor.requery();
		mDownloadedCursor.requery();
	}

	/**
	 * Guards every cursor access. Both cursors must exist and be open, because managed cursors can
	 * be closed by the activity.
	 */
	private boolean haveCursors() {
		return (mDownloadingCursor != null) && (mDownloadedCursor != null)
				&& !mDownloadingCursor.isClosed()
				&& !mDownloadedCursor.isClosed();
	}

	/**
	 * Fires when a cursor's data changes, for example after a requery, so the choice between list
	 * and empty text follows the data while the activity is resumed.
	 */
	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			chooseListToShow();
		}
	}

	/**
	 * Public counterpart of the pause-all button. It pauses each download in the running cursor
	 * and does nothing when the cursors are missing or closed.
	 */
	public void pauseAllDownloadVideo() {
		if (haveCursors()) {
			mDownloadingCursor.moveToFirst();
			for (; mDownloadingCursor.isAfterLast() == false; mDownloadingCursor
					.moveToNext()) {
				mDownloadManager.pauseDownload(mDownloadingCursor
						.getLong(mIdColumnId));
			}

		}
	}
}
