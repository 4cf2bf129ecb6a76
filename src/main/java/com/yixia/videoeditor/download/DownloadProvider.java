/*
 * Content provider over a one-table SQLite database, downloads.db. Every query, insert, delete and
 * update acts on the downloads table whatever the URI path. Each write notifies observers of the
 * URI passed in, and cursors from query are registered on that URI so they see the change.
 * Selections and sort orders are passed to SQLite as given.
 */
package com.yixia.videoeditor.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the downloads table in a local database, at content://&lt;package&gt;.downloads/downloads.
 */
public class DownloadProvider extends ContentProvider {
	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Schema version 1; onUpgrade does nothing, so raising the version would leave the old
			// table as it is.
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// New rows default to pending with 0 bytes, a total of -1 for an unknown size, and
			// visible in the download list.
			db.execSQL("CREATE TABLE " + Downloads.Impl.TABLE + " ("
					+ Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Downloads.Impl.COLUMN_URI + " TEXT, "
					+ Downloads.Impl.COLUMN_LOCAL_URI + " TEXT, "
					+ Downloads.Impl.COLUMN_TITLE + " TEXT, "
					+ Downloads.Impl.COLUMN_STATUS + " INTEGER DEFAULT " + DownloadManager.STATUS_PENDING + ", "
					+ Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
					+ Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
					+ Downloads.Impl.COLUMN_LAST_MODIFICATION + " INTEGER, "
					+ Downloads.Impl.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + " INTEGER DEFAULT 1)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(Downloads.Impl.TABLE,
				projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor on the request URI so notifyChange from the write methods reaches
		// it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is given for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Works on a copy so the caller's values are unchanged; the modification time is stamped
		// only when the caller left it out.
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(Downloads.Impl.COLUMN_LAST_MODIFICATION)) {
			row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		}
		long id = mOpenHelper.getWritableDatabase().insert(Downloads.Impl.TABLE, null, row);
		getContext().getContentResolver().notifyChange(uri, null);
		// A failed insert returns -1, which becomes a URI ending in /-1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(Downloads.Impl.TABLE,
				selection, selectionArgs);
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(Downloads.Impl.TABLE, values,
				selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
