/*
 * Names of the downloads table and its columns, shared by DownloadProvider's schema and
 * DownloadManager's queries, plus tests for HTTP-style status codes.
 */
package com.yixia.videoeditor.download;

/**
 * The downloads table and the HTTP-style final status codes of a download.
 */
public final class Downloads {

	public static final class Impl {
		public static final String TABLE = "downloads";
		public static final String _ID = "_id";
		public static final String COLUMN_URI = "uri";
		public static final String COLUMN_LOCAL_URI = "local_uri";
		public static final String COLUMN_TITLE = "title";
		/** One of the DownloadManager.STATUS_* flags. */
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";
		public static final String COLUMN_TOTAL_BYTES = "total_size";
		public static final String COLUMN_LAST_MODIFICATION = "last_modified_timestamp";
		public static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";

		public static boolean isStatusSuccess(int status) {
			// 2xx codes such as 200 or 206 count as success, and 4xx and 5xx codes such as 404 or
			// 503 as errors; 1xx and 3xx codes are neither. These codes are not the STATUS_* flags
			// stored in the status column.
			return status >= 200 && status < 300;
		}

		public static boolean isStatusError(int status) {
			return status >= 400 && status < 600;
		}
	}
}
