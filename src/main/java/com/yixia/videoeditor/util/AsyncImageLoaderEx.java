/*
 * Checks the caller's soft-reference map on the calling thread. On a ThreadPoolWrap thread it then
 * reuses or downloads the cache file, named as in AsyncImageLoader, and decodes it with mSize as
 * the sample target. The result comes back through mHandler, so the map write and the callback
 * both happen on the main thread.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/** Like AsyncImageLoader, but hands loaded pictures to an ImageCallback on the main thread, decoded to about size. */
public class AsyncImageLoaderEx {
	private final Context mContext;
	private final int mSize;
	/**
	 * Bound to the main looper, whatever thread constructs the loader.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap, String imageUrl, ImageView imageView);
	}

	public AsyncImageLoaderEx(Context context) {
		this(context, 0);
	}

	public AsyncImageLoaderEx(Context context, int size) {
		mContext = context;
		mSize = size;
	}

	public Bitmap loadImageEx(String[] strings, ImageView imageView, ImageCallback callback,
			HashMap<Integer, SoftReference<Bitmap>> cache) {
		return loadImageEx(strings, imageView, callback, cache, false);
	}

	public Bitmap loadImageEx(final String[] strings, final ImageView imageView, final ImageCallback callback,
			final HashMap<Integer, SoftReference<Bitmap>> cache, boolean busy) {
		if (strings == null || strings.length < 2 || strings[0] == null)
			return null;
		final String url = strings[0];
		Bitmap bitmap = AsyncImageLoader.fromCache(cache, url.hashCode());
		if (bitmap != null || busy)
			return bitmap;
		ThreadPoolWrap.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url, strings[1]);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The callback runs even when loading failed, with a null bitmap, so it
						// must handle null.
						if (loaded != null && cache != null)
							cache.put(url.hashCode(), new SoftReference<Bitmap>(loaded));
						callback.imageLoaded(loaded, url, imageView);
					}
				});
			}
		});
		return null;
	}

	private Bitmap load(String url, String dir) {
		File file = AsyncImageLoader.getCacheFile(mContext, url, dir);
		// A file that is already present is reused without any check of its age.
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				try {
					Utils.copyStream(conn.getInputStream(), new FileOutputStream(file));
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				YixiaLog.systemErr("AsyncImageLoaderEx " + e);
				// Removes a partly written file so the next call downloads again instead of
				// decoding a truncated one.
				file.delete();
				return null;
			}
		}
		Bitmap bitmap = AsyncImageLoader.decode(file, mSize);
		// A file that cannot be decoded is deleted for the same reason.
		if (bitmap == null)
			file.delete();
		return bitmap;
	}
}
