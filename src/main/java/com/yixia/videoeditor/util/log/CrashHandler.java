/*
 * Saves each uncaught exception as a UTF-8 report file, then hands it on to the handler that was
 * installed before. Constructing the object installs it as the default handler. A later call to
 * sendPreviousReportsToServer posts each .crash file in the log folder as the "report" form field
 * and deletes only the files whose post got a non-null result.
 */
package com.yixia.videoeditor.util.log;

import android.content.Context;
import android.os.Build;

import com.yixia.videoeditor.service.HttpManager;
import com.yixia.videoeditor.util.Constants;
import com.yixia.videoeditor.util.YixiaLog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;

/** Writes uncaught exceptions as report files in the log folder and posts them to the server on a later start. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String REPORT_EXTENSION = ".crash";
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashHandler(Context context) {
		mContext = context.getApplicationContext();
		// The previous default must be read before it is replaced, or the chaining below would
		// call this handler again.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// The report holds the device model, the SDK level and the thread name, then the full
		// stack trace.
		String report = "model=" + Build.MODEL + "\nsdk=" + Build.VERSION.SDK_INT + "\nthread=" + thread.getName()
				+ "\n" + trace;
		FileOutputStream out = null;
		try {
			File dir = getReportDir();
			dir.mkdirs();
			// The file name is the crash time in milliseconds.
			out = new FileOutputStream(new File(dir, System.currentTimeMillis() + REPORT_EXTENSION));
			out.write(report.getBytes("UTF-8"));
		} catch (Exception e) {
			// Write errors are only logged, so the exception still reaches the previous handler.
			YixiaLog.systemErr("CrashHandler " + e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		// Chaining keeps whatever the previous handler did; with none, the thread just ends after
		// the report is written.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}

	public void sendPreviousReportsToServer() {
		File[] reports = getReportDir().listFiles();
		if (reports == null)
			return;
		String url = System.getProperty("yixia.api", "http://www.yixia.com/") + "crash_report";
		for (File report : reports) {
			if (!report.getName().endsWith(REPORT_EXTENSION))
				continue;
			try {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("report", read(report)));
				// Only a non-null response counts as delivered; otherwise the file is kept for the
				// next call.
				if (HttpManager.doPost(mContext, url, params) != null)
					report.delete();
			} catch (Exception e) {
				YixiaLog.systemErr("CrashHandler " + e);
			}
		}
	}

	private File getReportDir() {
		return new File(Constants.SDCARDPATH + Constants.LOGPATH);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
