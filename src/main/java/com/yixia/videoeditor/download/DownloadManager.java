/*
 * Reads and changes download rows through a ContentResolver at the content URI built from the
 * package name. Query turns status bit flags and a visibility filter into a SQL selection. Pause,
 * resume and restart are conditional updates that move a row only out of certain statuses, so
 * pausing a finished download changes nothing. The STATUS_* values are distinct powers of two so
 * they can be ORed together.
 */
package com.yixia.videoeditor.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * Queries and changes the rows of the downloads table kept by DownloadProvider under the
 * authority "&lt;packageName&gt;.downloads".
 */
public class DownloadManager {
	/**
	 * The flags 1, 2, 4, 8 and 16 each occupy one bit, so STATUS_PENDING | STATUS_RUNNING is 3.
	 */
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private ContentResolver mResolver;
	private Uri mBaseUri;

	/**
	 * Selects downloads by status flags and visibility, in the order of one column.
	 */
	public static class Query {
		private int mStatusFlags = 0;
		private boolean mOnlyVisible = false;
		private String mOrderColumn = Downloads.Impl._ID;
		/**
		 * By default the newest id comes first, because 2 means descending.
		 */
		private int mOrderDirection = 2;

		/**
		 * flags is an OR of STATUS_* values; 0 selects every status.
		 */
		public Query setFilterByStatus(int flags) {
			mStatusFlags = flags;
			return this;
		}

		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			mOnlyVisible = value;
			return this;
		}

		/**
		 * direction 1 is ascending, 2 descending.
		 */
		public Query orderBy(String column, int direction) {
			mOrderColumn = column;
			mOrderDirection = direction;
			return this;
		}

		Cursor runQuery(ContentResolver resolver, Uri baseUri) {
			// The always-true "1" lets each filter be appended with AND; flags 3 with visible-only
			// give "1 AND (status & 3) != 0 AND is_visible_in_downloads_ui != 0".
			StringBuilder selection = new StringBuilder("1");
			if (mStatusFlags != 0) {
				selection.append(" AND (" + Downloads.Impl.COLUMN_STATUS + " & " + mStatusFlags + ") != 0");
			}
			if (mOnlyVisible) {
				selection.append(" AND " + Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + " != 0");
			}
			String order = mOrderColumn + (mOrderDirection == 2 ? " DESC" : " ASC");
			return resolver.query(baseUri, null, selection.toString(), null, order);
		}
	}

	public DownloadManager(ContentResolver resolver, String packageName, String receiverClassName) {
		mResolver = resolver;
		mBaseUri = Uri.parse("content://" + packageName + ".downloads/" + Downloads.Impl.TABLE);
	}

	public Cursor query(Query query) {
		return query.runQuery(mResolver, mBaseUri);
	}

	/**
	 * Deletes the download's row and its local file.
	 */
	public void remove(long id) {
		String[] args = new String[] { Long.toString(id) };
		Cursor cursor = mResolver.query(mBaseUri, new String[] { Downloads.Impl.COLUMN_LOCAL_URI },
				Downloads.Impl._ID + " = ?", args, null);
		if (cursor != null) {
			// The file path is only known from the row, so it is read and deleted before the row
			// goes; a row without a local_uri only loses the row.
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				new File(cursor.getString(0)).delete();
			}
			cursor.close();
		}
		mResolver.delete(mBaseUri, Downloads.Impl._ID + " = ?", args);
	}

	public void pauseDownload(long id) {
		// Only a pending or running download can be paused.
		setStatus(id, STATUS_PAUSED, "(" + STATUS_PENDING + ", " + STATUS_RUNNING + ")", null);
	}

	public void resumeDownload(long id) {
		setStatus(id, STATUS_PENDING, "(" + STATUS_PAUSED + ")", null);
	}

	/**
	 * Queues a failed download again from its first byte.
	 */
	public void restartDownload(long id) {
		// Current bytes go back to 0, so the download starts again from the beginning.
		setStatus(id, STATUS_PENDING, "(" + STATUS_FAILED + ")", 0L);
	}

	private void setStatus(long id, int status, String fromStatuses, Long currentBytes) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, status);
		values.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		if (currentBytes != null) {
			values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, currentBytes);
		}
		// The status IN list makes the update conditional: a row in any other status is left as it
		// is, and update returns 0.
		mResolver.update(mBaseUri, values, Downloads.Impl._ID + " = ? AND "
				+ Downloads.Impl.COLUMN_STATUS + " IN " + fromStatuses,
				new String[] { Long.toString(id) });
	}

	public static boolean isDownloadComplete(int status) {
		return status == STATUS_SUCCESSFUL;
	}

	public static boolean isDownloadRunning(int status) {
		// A pending download counts as running.
		return status == STATUS_PENDING || status == STATUS_RUNNING;
	}

	public static boolean isDownloadError(int status) {
		return status == STATUS_FAILED;
	}
}
