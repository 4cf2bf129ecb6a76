package com.yixia.videoeditor.download.ui;

import android.content.Context;
import android.database.Cursor;

/**
 * The download adapter over a cursor already sorted by the query, one row per list position.
 */
public class DateSortedDownloadAdapter extends DownloadAdapter {

	public DateSortedDownloadAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	/**
	 * Moves the cursor to the row shown at a list position; false if there is none.
	 */
	public boolean moveCursorToPosition(int position) {
		Cursor cursor = getCursor();
		return cursor != null && cursor.moveToPosition(position);
	}
}
