/*
 * Downloads a package archive from a URL passed in the start intent into the app's files directory
 * and posts progress and completion notifications. onStartCommand saves the hide-progress flag and
 * a main-thread Handler, then update starts a single DownloadThread. That thread clears other .apk
 * files, skips the network when the target already parses as a package, and otherwise loops
 * executeDownload. The loop repeats after redirects, and an existing partial file is resumed with
 * an HTTP Range request. Failures travel as StopRequest carrying a numeric status, which drives
 * file cleanup, the stored "url" and "total_bytes" preferences, and the final notification.
 */
package com.yixia.videoeditor.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.yixia.videoeditor.download.AndroidHttpClient;
import com.yixia.videoeditor.download.Downloads;
import com.yixia.videoeditor.download.Helpers;
import com.yixia.videoeditor.download.RealSystemFacade;
import com.yixia.videoeditor.download.SystemFacade;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Constants;
import com.yixia.videoeditor.util.DialogUtil;
import com.yixia.videoeditor.util.NetworkUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownLoadService extends Service {
	public final static String ACTION_DOWNLOAD_ERROR = "yixia.intent.action.DOWNLOAD_ERROR";
	/**
	 * Boolean extra read in onStartCommand; when true reportProgressNotification posts nothing,
	 * but the completion notification is still shown.
	 */
	public final static String EXTRA_HIDE_PROGRESS = "hide_progress";
	public final static String EXTRA_URL = "url";
	/**
	 * Progress and completion notifications share this id, so each post replaces the previous one
	 * in place.
	 */
	private final static int NOTIFY_ID_CLIENT_UPDATE = 1000;
	/**
	 * Non-null while a download runs; update starts a thread only when it is null and
	 * notifyDownloadCompleted sets it back to null.
	 */
	private DownloadThread mDownloadThread;
	private SystemFacade mSystemFacade;
	/**
	 * Loaded from the "total_bytes" preference when resuming and set from Content-Length on a
	 * fresh response; reportProgressNotification divides by it.
	 */
	private long mTotalBytes = -1; // total size of the download, -1 if unknown
	private Handler mHandler;
	/**
	 * Per-download state kept across retries: the target file, the open output stream, the current
	 * request URI (changed by redirects) and the redirect count.
	 */
	private static class State {
		public String mFilename;
		public FileOutputStream mStream;
		public String mNewUri;
		public int mRedirectCount = 0;
		public String mMimeType = "application/vnd.android.package-archive";
		public String mRequestUri;
		public State(String uri, String filename) {
			mRequestUri = uri;
			mFilename = filename;
		}
	}

	private SharedPreferences mSharePreferences;
	private boolean hideProgress = false;
	@Override
	public void onCreate() {
		super.onCreate();
		if (Constants.LOGD) {
			Log.d("Yixia", "Update Download Service onCreate");
		}
		// Created once per service instance; the download thread relies on both the facade and the
		// preferences.
		if (mSystemFacade == null) {
			mSystemFacade = new RealSystemFacade(this);
		}
		if (mSharePreferences == null) {
			mSharePreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Constants.LOGD) {
			Log.d("Yixia", "Update Download Service onStart");
		}
		if (intent != null) {
			// Created here on the main thread, so the failure toast that the download thread posts
			// through it runs on the main thread.
			mHandler = new Handler();
			hideProgress = intent.getBooleanExtra(EXTRA_HIDE_PROGRESS, false);
			
			String uri = intent.getStringExtra(EXTRA_URL);
			update(uri);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A start command that arrives while a thread is running is dropped, not queued; the lock
	 * keeps two callers from both seeing null and starting two threads.
	 */
	private void update(String uri) {
		synchronized (this) {
			if (mDownloadThread == null) {
				mDownloadThread = new DownloadThread(this, uri);
				mSystemFacade.startThread(mDownloadThread);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Worked example: 2,500,000 of 10,000,000 bytes gives 2,500,000*100/10,000,000 = 25%. The
	 * product is formed in long arithmetic before the cast. A call with 0, as at thread start,
	 * shows 0% without dividing.
	 */
	private void reportProgressNotification(long downloadBytes) {
		if (!hideProgress) {
			Notification n = new Notification();
			// Ongoing, so it stays until the completion notification with the same id replaces it.
			n.flags |= Notification.FLAG_ONGOING_EVENT;
			n.icon = R.drawable.icon;
			n.when = System.currentTimeMillis();
	
			String title = getString(R.string.app_name) + " "
					+ getString(R.string.check_update_ok);
			String caption = getString(R.string.notification_downloading);
			n.tickerText = title;
	
			// The content intent carries no action, data or component.
			Intent d = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(
					DownLoadService.this, 0, d, PendingIntent.FLAG_UPDATE_CURRENT);
			int total = 0;
			if (downloadBytes > 0) {
				total = (int) (downloadBytes * 100 / mTotalBytes);
			}
			n.setLatestEventInfo(DownLoadService.this, title, caption + total + "%",
					contentIntent);
			mSystemFacade.postNotification(NOTIFY_ID_CLIENT_UPDATE, n);
		}
	}

	/**
	 * On success a tap opens the file with VIEW and the package-archive type so the system can
	 * offer to install it. On failure a tap opens DownloadErrorActivity, with
	 * "network_unavailable" set when no network is available.
	 */
	private void reportCompleteNotification(boolean success, String filename) {
		Notification n = new Notification();
		// Unlike the progress notification, this one is removed when the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.icon = R.drawable.icon;
		n.when = System.currentTimeMillis();
		
		String title = getString(R.string.app_name) + " "
				+ getString(R.string.check_update_ok);
		String caption = "";
		n.tickerText = title;

		Intent d = new Intent();
		d.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (success) {
			d.setAction("android.intent.action.VIEW");
			d.setDataAndType(Uri.fromFile(new File(filename)),
					"application/vnd.android.package-archive");
			title = getString(R.string.app_name) + " "
					+ getString(R.string.check_update_ok);
			caption = getString(R.string.btn_tab_downloaded);
		} else {
			d = new Intent(this, DownloadErrorActivity.class);
			d.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!NetworkUtil
					.isNetworkAvailable(this)) {
				d.putExtra("network_unavailable", true);
			}
			title = getString(R.string.app_name) + " "
					+ getString(R.string.check_update_ok);
			caption = getString(R.string.update_error);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, d,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(this, title, caption, contentIntent);

		mSystemFacade.postNotification(NOTIFY_ID_CLIENT_UPDATE, n);
	}

	public static String getFilename(Context context, String uri) {
		// A last path segment without a dot is the whole name, with no suffix.
		String name = uri.substring(uri.lastIndexOf("/") + 1);
		if (name.indexOf(".") == -1) {
			return context.getFilesDir() + File.separator + name;
		}
		// Example: ".../dl/App.APK" gives suffix "apk" and base "App", so the result is
		// filesDir/App.apk; only the suffix is lowercased.
		String suffix = uri.substring(uri.lastIndexOf(".") + 1, uri.length())
				.toLowerCase();
		String filename = uri.substring(uri.lastIndexOf("/") + 1,
				uri.lastIndexOf("."));
		return context.getFilesDir() + File.separator + filename + "." + suffix;
	}

	/**
	 * Created anew for each attempt in executeDownload; holds the current response's headers, the
	 * byte count and the throttle marks for progress reports.
	 */
	private static class InnerState {
		public String mHeaderETag, mHeaderContentDisposition;
		public String mHeaderContentLocation;
		public String mHeaderContentLength;
		public int mBytesSoFar = 0;
		public boolean mContinuingDownload = false;
		public int mBytesNotified = 0;
		public long mTimeLastNotification = 0;
	}

	/**
	 * Thrown to end the whole download; run catches it and passes mFinalStatus to
	 * cleanupDestination and notifyDownloadCompleted.
	 */
	private class StopRequest extends Throwable {
		public int mFinalStatus;
		public StopRequest(int finalStatus, String message) {
			super(message);
			mFinalStatus = finalStatus;
		}

		public StopRequest(int finalStatus, String message, Throwable throwable) {
			super(message, throwable);
			mFinalStatus = finalStatus;
		}
	}

	/**
	 * Thrown only by handleRedirect after it changes state.mRequestUri; run's loop catches it and
	 * sends a new request to that URI.
	 */
	private class RetryDownload extends Throwable {
	}

	private class DownloadThread extends Thread {
		private Context mContext;
		private String mUri;
		public DownloadThread(Context context, String uri) {
			mContext = context;
			mUri = uri;
		}

		@Override
		public void run() {
			// Background priority keeps the download from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			reportProgressNotification(0);

			DownLoadService.State state = new DownLoadService.State(mUri, getFilename(mContext, mUri));

			// Deletes every file whose path contains ".apk" except the target, so at most the
			// current download's file, possibly partial, remains.
			File[] files = mContext.getFilesDir().listFiles(new APKFileFilter());
			for (File file : files) {
				if (!file.toString().equals(state.mFilename)) {
					file.delete();
				}
			}
			try {
				// A target that already parses as a package archive is reported as complete with
				// status 200 and no network access. If parsing returns null or throws, the
				// download proceeds.
				PackageInfo info = getPackageManager().getPackageArchiveInfo(
						state.mFilename, PackageManager.GET_META_DATA);
				if (info != null) {
					// a complete package is already there
					notifyDownloadCompleted(200,
							state.mFilename,state.mNewUri, state.mMimeType);
					return;
				}
			} catch (Throwable e) {

			}

			AndroidHttpClient client = null;
			// Status used when the try block ends through a Throwable that is not a StopRequest.
			int finalStatus = 491;

			try {
				if (Constants.LOGD) {
					Log.d("Yixia", "initiating download for " + mUri);
				}

				client = AndroidHttpClient.newInstance("AndroidDownloadManager",mContext);

				boolean finished = false;
				// Each pass sends a fresh request; only RetryDownload repeats it, and
				// handleRedirect stops the chain after five redirects with status 497.
				while (!finished) {
					HttpGet request = new HttpGet(state.mRequestUri);

					try {
						executeDownload(state, client, request);
						finished = true;
					} catch (RetryDownload exc) {
						// fall through
					} finally {
						// Aborting in finally releases the connection, whether the attempt
						// finished or threw.
						request.abort();
					}
				}

				if (Constants.LOGD) {
					Log.d("Yixia", "download completed for " + mUri);
				}
				// Runs only after the loop ends without a throw; status 200 is set after
				// permissions and sync.
				finalizeDestinationFile(state);
				finalStatus = 200;
			} catch (StopRequest error) {
				Log.w("Yixia", "Aborting request for download " + mUri
						+ ": " + error.getMessage());
				finalStatus = error.mFinalStatus;
				// fall through to finally block
			} catch (Throwable ex) {
				Log.d("Yixia", "Exception for " + mUri, ex);
				finalStatus = 491;
				// falls through to the code that reports an error
			} finally {
				// Runs on every path out of the try, so the client is closed, error files are
				// removed and completion is reported exactly once.
				if (client != null) {
					client.close();
				}
				cleanupDestination(state, finalStatus);
				notifyDownloadCompleted(finalStatus, state.mFilename, state.mNewUri, state.mMimeType);
			}
		}
		/**
		 * Success requires both a success status and a file that parses as a package. Success
		 * clears "total_bytes" and "url"; failure stores the URL and shows a toast on the main
		 * thread.
		 */
		private void notifyDownloadCompleted(int status,
				String filename, String newUri, String mimeType) {
			// Cleared first so that a later start command can launch a new thread; this also runs
			// on the early return when the file already exists.
			mDownloadThread = null;

			boolean success = Downloads.Impl.isStatusSuccess(status);
			if (success) {
				PackageInfo info = getPackageManager()
						.getPackageArchiveInfo(filename,
								PackageManager.GET_META_DATA);
				if (null == info) {
					success = false;
				}
				mSharePreferences.edit().remove("total_bytes").remove("url").commit();
			} else {
				mSharePreferences.edit().putString("url", mUri).commit();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						DialogUtil.toast(DownLoadService.this, getString(R.string.update_error));
					}});
			}
			reportCompleteNotification(success, filename);
		}
		/**
		 * Throws status 195 when no network is active; called before the request and again once
		 * the response headers are read.
		 */
		private void checkConnectivity(DownLoadService.State state) throws StopRequest {
			int networkUsable = checkCanUseNetwork();
			if (networkUsable != 1) {
				int status = 195;
				throw new StopRequest(status, "no network connection available");
			}
		}
		// 1 if a network is active, 2 otherwise
		public int checkCanUseNetwork() {
			Integer networkType = mSystemFacade.getActiveNetworkType();
			return networkType == null ? 2 : 1;
		}
		/**
		 * Order matters. setupDestinationFile sets mContinuingDownload and mBytesSoFar, which
		 * addRequestHeaders turns into a Range header. The status check precedes
		 * processResponseHeaders, so a redirect or error status throws before a fresh response
		 * truncates the file.
		 */
		private void executeDownload(DownLoadService.State state,
				AndroidHttpClient client, HttpGet request) throws StopRequest,
				RetryDownload {

			InnerState innerState = new InnerState();
			// Chunk size per read; it is also the byte threshold in reportProgress.
			byte data[] = new byte[4096];
			setupDestinationFile(state, innerState);
			addRequestHeaders(innerState, request);
			checkConnectivity(state);
			HttpResponse response = sendRequest(state, client, request);
			handleExceptionalStatus(state, innerState, response);
			if (Constants.LOGD) {
				Log.d("Yixia", "received response for " + mUri);
			}
			processResponseHeaders(state, innerState, response);
			InputStream entityStream = openResponseEntity(state, response);
			transferData(state, innerState, data, entityStream);
		}
		/**
		 * Reads until the stream returns -1, writing and counting each chunk; any failure leaves
		 * as a StopRequest.
		 */
		private void transferData(DownLoadService.State state, InnerState innerState,
				byte[] data, InputStream entityStream) throws StopRequest {
			for (;;) {
				int bytesRead = readFromResponse(state, innerState, data,
						entityStream);
				if (bytesRead == -1) { // success, end of stream already reached
					handleEndOfStream(state, innerState);
					return;
				}

				writeDataToDestination(state, data, bytesRead);
				innerState.mBytesSoFar += bytesRead;
				reportProgress(state, innerState);

				if (Constants.LOGD) {
					Log.v("Yixia", "downloaded " + innerState.mBytesSoFar
							+ " for " + mUri);
				}
			}
		}

		/**
		 * A read failure becomes status 195 when no network is available, otherwise 495.
		 */
		private int readFromResponse(DownLoadService.State state, InnerState innerState,
				byte[] data, InputStream entityStream) throws StopRequest {
			try {
				return entityStream.read(data);
			} catch (IOException ex) {
				throw new StopRequest(getFinalStatusForHttpError(state),
						"while reading response: " + ex.toString(), ex);
			}
		}

		/**
		 * Example: Content-Length "1000" with 990 bytes received gives 489. When resuming, the
		 * expected length is the stored total and the count includes the bytes already on disk,
		 * e.g. 400 on disk plus 600 read equals 1000. With no known length, nothing is checked.
		 */
		private void handleEndOfStream(DownLoadService.State state, InnerState innerState)
				throws StopRequest {
			boolean lengthMismatched = (innerState.mHeaderContentLength != null) &&
					(innerState.mBytesSoFar != Integer.parseInt(innerState.mHeaderContentLength));
			if (lengthMismatched) {
				throw new StopRequest(489, "mismatched content length");
			}
		}

		/**
		 * Each chunk is written and the file closed again at once, so the file always holds every
		 * chunk written so far and a later run can resume from its length.
		 */
		private void writeDataToDestination(DownLoadService.State state, byte[] data,
				int bytesRead) throws StopRequest {
			while (true) {
				try {
					if (state.mStream == null) {
						// Append mode matters after the first chunk: the first write uses the
						// truncating stream from processResponseHeaders, and every later write
						// reopens the file and appends.
						state.mStream = new FileOutputStream(state.mFilename, true);
					}
					state.mStream.write(data, 0, bytesRead);
					closeDestination(state);
					break;
				} catch (IOException ex) {
					long availableBytes = Helpers.getAvailableBytes(Helpers.getFilesystemRoot(state.mFilename));
					// Less free space than this one chunk gives 498; any other write failure gives
					// 492.
					if (availableBytes < bytesRead) {
						throw new StopRequest(498, "insufficient space while writing destination file", ex);
					} else {
						throw new StopRequest(492, "while writing destination file: " + ex.toString(), ex);
					}
				}
			}
		}

		/**
		 * A zero-length file is deleted and the download starts fresh. A non-empty file is resumed
		 * from its length, with the stored total as the expected length. The stream opened to
		 * check the file can be appended to is closed again at the end.
		 */
		private void setupDestinationFile(DownLoadService.State state,
				InnerState innerState)
				throws StopRequest {
			if (!TextUtils.isEmpty(state.mFilename)) {
				if (!Helpers.isFilenameValid(state.mFilename)) {
					throw new StopRequest(492, "found invalid internal destination filename");
				}
				File f = new File(state.mFilename);
				if (f.exists()) {
					mTotalBytes = mSharePreferences.getLong("total_bytes", -1);
					long fileLength = f.length();
					if (fileLength == 0) {
						f.delete();
					} else {
						// resume a partial download
						try {
							state.mStream = new FileOutputStream(state.mFilename, true);
						} catch (FileNotFoundException exc) {
							throw new StopRequest(492, "while opening destination for resuming: " + exc.toString(), exc);
						}

						// The file length is narrowed to int, the type of the byte counters.
						innerState.mBytesSoFar = (int) fileLength;
						if (mTotalBytes != -1) {
							innerState.mHeaderContentLength = Long.toString(mTotalBytes);
						}
						innerState.mContinuingDownload = true;

					}
				}
			}
			if (state.mStream != null) {
				closeDestination(state);
			}
		}

		/**
		 * Nulling the stream makes the next write open the file again; close errors are only
		 * logged.
		 */
		private void closeDestination(DownLoadService.State state) {
			try {
				if (state.mStream != null) {
					state.mStream.close();
					state.mStream = null;
				}
			} catch (IOException ex) {
				if (Constants.LOGD) {
					Log.d("Yixia",
							"exception when closing the file after download : " + ex);
				}
				// nothing can really be done if the file can't be closed
			}
		}
		
		/**
		 * Whether a partial file survives for a later resume depends on
		 * Downloads.Impl.isStatusError for the final status.
		 */
		private void cleanupDestination(DownLoadService.State state, int finalStatus) {
			closeDestination(state);
			if (state.mFilename != null && Downloads.Impl.isStatusError(finalStatus)) {
				new File(state.mFilename).delete();
			}
		}

		private void finalizeDestinationFile(DownLoadService.State state) throws StopRequest { 
			// make sure the file is readable
			FileUtils.setPermissions(state.mFilename, 0644, -1, -1);
			syncDestination(state);
		}

		/**
		 * Opens in append mode so the contents are untouched, then forces written data to storage.
		 * Every failure is only logged, so a failed sync does not fail the download.
		 */
		private void syncDestination(DownLoadService.State state) {
			FileOutputStream downloadedFileStream = null;
			try {
				downloadedFileStream = new FileOutputStream(state.mFilename, true);
				downloadedFileStream.getFD().sync();
			} catch (FileNotFoundException ex) {
				Log.w("Yixia", "file " + state.mFilename + " not found: " + ex);
			} catch (SyncFailedException ex) {
				Log.w("Yixia", "file " + state.mFilename + " sync failed: " + ex);
			} catch (IOException ex) {
				Log.w("Yixia", "IOException trying to sync " + state.mFilename + ": " + ex);
			} catch (RuntimeException ex) {
				Log.w("Yixia", "exception while syncing file: ", ex);
			} finally {
				if(downloadedFileStream != null) {
					try {
						downloadedFileStream.close();
					} catch (IOException ex) {
						Log.w("Yixia", "IOException while closing synced file: ", ex);
					} catch (RuntimeException ex) {
						Log.w("Yixia", "exception while closing file: ", ex);
					}
				}
			}
		}

		/**
		 * Example: 400 bytes already on disk gives "Range: bytes=400-". If-Match is added only
		 * when an ETag is known for this attempt.
		 */
		private void addRequestHeaders(InnerState innerState,
				HttpGet request) {
			if (innerState.mContinuingDownload) {
				if (innerState.mHeaderETag != null) {
					request.addHeader("If-Match", innerState.mHeaderETag);
				}
				request.addHeader("Range", "bytes=" + innerState.mBytesSoFar + "-");
			}
		}

		/**
		 * A malformed request gives 495; an I/O failure gives 195 or 495, depending on network
		 * availability.
		 */
		private HttpResponse sendRequest(DownLoadService.State state,
				AndroidHttpClient client, HttpGet request) throws StopRequest {
			try {
				return client.execute(request);
			} catch (IllegalArgumentException ex) {
				throw new StopRequest(495, "while trying to execute request: " + ex.toString(), ex);
			} catch (IOException ex) {
				throw new StopRequest(getFinalStatusForHttpError(state), "while trying to execute request: " + ex.toString(), ex);
			}
		}

		/**
		 * Distinguishes a lost network (195) from other transport failures (495).
		 */
		private int getFinalStatusForHttpError(DownLoadService.State state) {
			int finalStatus;
			if (!Helpers.isNetworkAvailable(mSystemFacade)) {
				finalStatus = 195;
			} else {
				Log.w("Yixia", "reached max retries for " + mUri);
				finalStatus = 495;
			}
			return finalStatus;
		}
		

		/**
		 * Redirect codes go to handleRedirect, which normally throws. If the Location header is
		 * missing, it returns and the status check below ends the download with 493. A resumed
		 * download expects 206, a fresh one 200.
		 */
		private void handleExceptionalStatus(DownLoadService.State state,
				InnerState innerState, HttpResponse response) throws StopRequest, RetryDownload {
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
				handleRedirect(state, response, statusCode);
			}
			
			int expectedStatus = innerState.mContinuingDownload ? 206 : 200;
			if (statusCode != expectedStatus) {
				handleOtherStatus(state, innerState, statusCode);
			}
		}

		/**
		 * Codes that Downloads.Impl.isStatusError accepts pass through unchanged. Other 3xx codes
		 * give 493. A 200 on a resumed download means the Range was not honoured and gives 489.
		 * Anything else gives 494.
		 */
		private void handleOtherStatus(DownLoadService.State state, InnerState innerState, int statusCode) throws StopRequest {
			int finalStatus;
			if (Downloads.Impl.isStatusError(statusCode)) {
				finalStatus = statusCode;
			} else if (statusCode >= 300 && statusCode < 400) {
				finalStatus = 493;
			} else if (innerState.mContinuingDownload && statusCode == 200) {
				finalStatus = 489;
			} else {
				finalStatus = 494;
			}
			throw new StopRequest(finalStatus, "http error " + statusCode);
		}

		private void handleRedirect(DownLoadService.State state, HttpResponse response, int statusCode) throws StopRequest, RetryDownload {
			if (Constants.LOGD) {
				Log.d("Yixia", "got HTTP redirect " + statusCode);
			}
			if (state.mRedirectCount >= 5) {
				throw new StopRequest(497, "too many redirects");
			}
			Header header = response.getFirstHeader("Location");
			if (header == null) {
				return;
			}
			if (Constants.LOGD) {
				Log.d("Yixia", "Location :" + header.getValue());
			}
		
			String newUri;
			try {
				newUri = new URI(mUri).resolve(new URI(header.getValue())).toString();
			} catch (URISyntaxException ex) {
				if (Constants.LOGD) {
					Log.d("Yixia", "Couldn't resolve redirect URI " + header.getValue() + " for " + mUri);
				}
				throw new StopRequest(495, "Couldn't resolve redirect URI");
			}

			++state.mRedirectCount;
			state.mRequestUri = newUri;
			if (statusCode == 301 || statusCode == 303) {
				state.mNewUri = newUri;
			}
			throw new RetryDownload();
		}
		
		/**
		 * When resuming, headers are not read and the existing file is kept. On a fresh response
		 * the file is truncated by the new stream, the total is stored, and connectivity is
		 * checked again.
		 */
		private void processResponseHeaders(DownLoadService.State state, InnerState innerState,
				HttpResponse response) throws StopRequest {
			if (innerState.mContinuingDownload) {
				return;
			}
			readResponseHeaders(state, innerState, response);
			try {
				state.mStream = new FileOutputStream(state.mFilename);
			} catch (FileNotFoundException exc) {
				throw new StopRequest(492,
						"while opening destination file: " + exc.toString(),
						exc);
			}
			if (Constants.LOGD) {
				Log.d("Yixia", "writing " + mUri + " to " + state.mFilename);
			}

			updateDatabaseFromHeaders(state, innerState);
			// check connectivity again now that we know the total size
			checkConnectivity(state);
		}

		private void updateDatabaseFromHeaders(DownLoadService.State state,
				InnerState innerState) {
			// readResponseHeaders already sets mTotalBytes when Content-Length is present, so the
			// else branch usually stores it. With no length and no earlier total, it stores -1.
			if (mTotalBytes == -1 && innerState.mHeaderContentLength != null) {
				mTotalBytes = Long.parseLong(innerState.mHeaderContentLength);
				mSharePreferences
						.edit()
						.putLong("total_bytes",
								Long.parseLong(innerState.mHeaderContentLength))
						.commit();
			} else {
				mSharePreferences.edit().putLong("total_bytes", mTotalBytes)
						.commit();
			}
		}

		private void readResponseHeaders(DownLoadService.State state,
				InnerState innerState, HttpResponse response)
				throws StopRequest {
			Header header = response
					.getFirstHeader("Content-Disposition");
			if (header != null) {
				innerState.mHeaderContentDisposition = header.getValue();
			}
			header = response.getFirstHeader("Content-Location");
			if (header != null) {
				innerState.mHeaderContentLocation = header.getValue();
			}
			header = response.getFirstHeader("ETag");
			if (header != null) {
				innerState.mHeaderETag = header.getValue();
			}

			String headerTransferEncoding = null;
			header = response.getFirstHeader("Transfer-Encoding");
			if (header != null) {
				headerTransferEncoding = header.getValue();
			}
			// Content-Length is used only without Transfer-Encoding; otherwise mTotalBytes keeps
			// its earlier value.
			if (headerTransferEncoding == null) {
				header = response.getFirstHeader("Content-Length");
				if (header != null) {
					innerState.mHeaderContentLength = header.getValue();
					mTotalBytes = Long.parseLong(innerState.mHeaderContentLength);
				}
			} else {
				// Ignore content-length when a transfer-encoding is present
				if (Constants.LOGD) {
					Log.d("Yixia", "ignoring content-length because of xfer-encoding");
				}
			}
			if (Constants.LOGD) {
				Log.d("Yixia", "Content-Disposition: " + innerState.mHeaderContentDisposition);
				Log.d("Yixia", "Content-Length: " + innerState.mHeaderContentLength);
				Log.d("Yixia", "Content-Location: " + innerState.mHeaderContentLocation);
				Log.d("Yixia", "Content-Type: " + state.mMimeType);
				Log.d("Yixia", "ETag: " + innerState.mHeaderETag);
				Log.d("Yixia", "Transfer-Encoding: " + headerTransferEncoding);
			}
		}

		private InputStream openResponseEntity(DownLoadService.State state,
				HttpResponse response) throws StopRequest {
			try {
				return response.getEntity().getContent();
			} catch (IOException ex) {
				throw new StopRequest(
						getFinalStatusForHttpError(state),
						"while getting entity: " + ex.toString(), ex);
			}
		}

		/**
		 * Posts at most one update per more than 4096 new bytes and more than 1500 ms. With
		 * 4096-byte reads, the first post comes after the second chunk (8192 bytes), since the
		 * time mark starts at 0.
		 */
		private void reportProgress(DownLoadService.State state,
				InnerState innerState) {
			final long now = mSystemFacade.currentTimeMillis();
			if (innerState.mBytesSoFar
					- innerState.mBytesNotified > 4096
					&& now - innerState.mTimeLastNotification > 1500) {
				reportProgressNotification(innerState.mBytesSoFar);
				innerState.mBytesNotified = innerState.mBytesSoFar;
				innerState.mTimeLastNotification = now;
			}
		}
	}
	
	/**
	 * Matches ".apk" anywhere in the full path, case-sensitively, so names ending in ".APK" are
	 * not matched.
	 */
	private class APKFileFilter implements FileFilter
	{
	    @Override
	    public boolean accept(File pathname)
	    {
	        return  (pathname.toString().indexOf(".apk") != -1);
	    }
	}
}
