/*
 * Loads images for ImageView widgets on a thread pool, checking a memory cache, then a file cache,
 * then downloading over HTTP into the cache file. displayImage serves memory hits at once and
 * otherwise queues a PhotoRunnable, which calls getBitmap, stores the result in memoryCache and
 * hands it to BitmapDisplayer on the UI thread. The imageViews map records the last URL asked for
 * each view, so a task whose view has since been given another URL leaves that view alone.
 * decodeFile downsamples each file it reads. stopThread shuts the pool down and clears the shared
 * maps.
 */
package com.yixia.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.yixia.imagetask.MemoryCache;
import com.yixia.videoeditor.sina.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PoolImageLoader {
	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	/**
	 * Weak keys let discarded views be collected; the synchronized wrapper is needed because pool
	 * threads read this map while displayImage writes it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ThreadPoolExecutor mQueue;
	private final int stub_id = R.drawable.head_big;
	private View mLoading;
	private boolean mShowStub;
	/**
	 * Set by stopThread so repeated calls skip the shutdown and clearing.
	 */
	private AtomicBoolean mStopped = new AtomicBoolean(false);

	/** The default {@link ThreadFactory} */
	private final static ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			// Threads are numbered ImageLoader #1, #2 and so on from one counter shared by every
			// loader, since the factory is static.
			return new Thread(r, "ImageLoader #" + mCount.getAndIncrement());
		}
	};

	public PoolImageLoader(Context context, View loading, String dir, boolean showStub) {
		mLoading = loading;
		mShowStub = showStub;
		fileCache = new FileCache(context, dir);
		// allowCoreThreadTimeOut needs API level 9, the first level above FROYO; there 10 threads
		// run and exit after 10 idle seconds. On older levels the unbounded queue never fills, so
		// the pool does not grow past its 2 core threads.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			mQueue = new ThreadPoolExecutor(10, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);
			mQueue.allowCoreThreadTimeOut(true);
		} else
			mQueue = new ThreadPoolExecutor(2, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);
	}

	public void displayImage(String url, Activity activity, ImageView imageView, String filePath) {
		// Recorded before any lookup so a task already queued for this view with an older URL sees
		// the mismatch and does not display.
		imageViews.put(imageView, url);
		// The memory cache is keyed by the URL's hash code, not the URL string.
		Bitmap bitmap = memoryCache.get(url.hashCode());
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			YixiaLog.systemErr("imageview load from memory cache");
		} else {
			YixiaLog.systemErr("imageview load from task");
			mQueue.execute(new PhotoRunnable(new PhotoToLoad(url, imageView), filePath));
			// The stub is set after queuing and stays until BitmapDisplayer replaces it.
			if (mShowStub)
				imageView.setImageResource(stub_id);
		}
	}

	public void stopThread() {
		if (!mStopped.get()) {
			// shutdownNow drops queued tasks and interrupts running ones.
			mQueue.shutdownNow();
			memoryCache.clear();
			imageViews.clear();
			mStopped.set(true);
		}
	}

	protected Bitmap getBitmap(String url, String filePath) {
		// A non-empty filePath selects a specific cache file; otherwise fileCache.getFile(url)
		// picks it from the URL alone.
		File f = null;
		if (StringUtil.isNotEmpty(filePath))
			f = fileCache.getFile(url, filePath);
		else
			f = fileCache.getFile(url);

		// A decodable cached file ends the lookup here without any network access.
		Bitmap b = decodeFile(f);
		if (null != b) {
			YixiaLog.systemErr("imageview load from file cache");
			return b;
		}

		YixiaLog.systemErr("imageview load from http");
		// from web
		try {
			Bitmap bitmap = null;
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setInstanceFollowRedirects(true);
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// The download is written straight into the cache file f, so the decode below
				// reads it back from disk.
				Utils.copyStream(conn.getInputStream(), new FileOutputStream(f));
			} catch (Exception ex) {
				YixiaLog.systemErr("PoolImageLoader " + ex);
				try {
					// A failed download may leave a partial file; deleting it keeps decodeFile
					// from reading a broken image now and on later lookups.
					f.delete();
				} catch (Exception e) {
					YixiaLog.systemErr("SingleImageLoader " + e);
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			bitmap = decodeFile(f);
			return bitmap;
		} catch (Exception e) {
			YixiaLog.systemErr("PoolImageLoader " + e);
			// Reached when the URL cannot be parsed or a connection cannot be opened;
			// decodeFile(f) then gives null if f does not exist.
			return decodeFile(f);
		}
	}

	/**
	 * Reads only the default cache file for the URL and never downloads.
	 */
	public Bitmap getCacheFile(String url) {
		File f = null;
		f = fileCache.getFile(url);
		return decodeFile(f);
	}

	// decodes image and scales it to reduce memory consumption
	public Bitmap decodeFile(File f) {
		Bitmap b = null;
		// A missing file gives null, as does any exception while decoding; f itself must not be
		// null.
		if (f.exists()) {
			FileInputStream is = null;
			try {

				// decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				is = new FileInputStream(f);
				BitmapFactory.decodeStream(is, null, o);

				// Find the correct scale value. It should be the power of 2.
				final int REQUIRED_SIZE = 120;
				// Halves both sides while each half stays at least 120. Example: 1000x600 gives
				// 500x300 (scale 2), then 250x150 (scale 4); 125x75 fails the test, so scale is 4
				// and the bitmap decodes at about 250x150.
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
						break;
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}

				// decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				o2.inPurgeable = true;
				o2.inInputShareable = true;
				o2.inTempStorage = new byte[16 * 1024];
				// Decodes from a fresh stream on the same file, since the bounds pass moved the
				// position. The stream is closed in finally either way.
				Utils.closeStream(is);
				is = new FileInputStream(f);
				b = BitmapFactory.decodeFileDescriptor(is.getFD(), null, o2);
			} catch (Exception e) {
				YixiaLog.systemErr("PoolImageLoader " + e);
			} finally {
				Utils.closeStream(is);
			}
		}

		return b;
	}

	// Task for the queue
	protected class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	protected class PhotoRunnable implements Runnable {
		PhotoToLoad mPhotoToLoad;
		String filePath;

		public PhotoRunnable(PhotoToLoad photoToLoad, String url) {
			mPhotoToLoad = photoToLoad;
			// The parameter holds a file path despite its name; an empty value leaves filePath
			// null, so getBitmap uses the URL's default cache file.
			if (StringUtil.isNotEmpty(url))
				filePath = url;
		}

		@Override
		public void run() {
			boolean displayed = false;
			try {
				// A view whose context is not an Activity throws here; the catch logs it and the
				// finally block hides the loading view.
				Activity activity = (Activity) mPhotoToLoad.imageView.getContext();
				if (mLoading != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoading.setVisibility(View.VISIBLE);
						}
					});
				}
				Bitmap bmp = getBitmap(mPhotoToLoad.url, filePath);
				// The result is cached even when the view no longer wants this URL, so a later
				// request for it hits memory.
				memoryCache.put(mPhotoToLoad.url.hashCode(), bmp);
				String tag = imageViews.get(mPhotoToLoad.imageView);
				// Only the view's latest URL is shown; a stale task keeps its bitmap in cache but
				// does not touch the view.
				if (tag != null && tag.equals(mPhotoToLoad.url)) {
					BitmapDisplayer bd = new BitmapDisplayer(bmp, mPhotoToLoad.imageView);
					activity.runOnUiThread(bd);
					displayed = true;
				}
			} catch (Exception e) {
				YixiaLog.systemErr("PoolImageLoader " + e);
			} finally {
				// When no BitmapDisplayer was posted, nothing else hides the loading view, so this
				// does it.
				if (!displayed && mLoading != null) mLoading.post(new Runnable() {
					@Override
					public void run() {
						mLoading.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	// Used to display bitmap in the UI thread
	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		public void run() {
			// A null bitmap from a failed load falls back to the stub only when stubs are enabled;
			// otherwise the view keeps its current image.
			if (null != bitmap)
				imageView.setImageBitmap(bitmap);
			else {
				if (mShowStub)
					imageView.setImageResource(stub_id);
			}
			if (mLoading != null) {
				mLoading.setVisibility(View.GONE);
			}
		}
	}
}
