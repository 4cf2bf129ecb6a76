/*
 * Returns a picture from three tiers, keyed by the url in strings[0]. It checks the caller's
 * soft-reference map (keyed by url hash), then a file under the cache dir in strings[1], then
 * starts a background task on AsyncTask's thread pool. The file-name rule and the decoder are
 * package-visible so AsyncImageLoaderEx can use them. The synchronized lazy singleton holds no
 * other state.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/** Loads {url, cache dir} pictures: memory cache (url hash), then file cache, else a LoadImageTask fills the ImageView. */
public class AsyncImageLoader {
	private static final int WX_THUMB_SIZE = 150;
	private static AsyncImageLoader instance;

	private AsyncImageLoader() {
	}

	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null)
			instance = new AsyncImageLoader();
		return instance;
	}

	public Bitmap loadImage(String[] strings, ImageView imageView, HashMap<Integer, SoftReference<Bitmap>> cache) {
		return loadImage(strings, imageView, cache, false);
	}

	public Bitmap loadImage(String[] strings, ImageView imageView, HashMap<Integer, SoftReference<Bitmap>> cache,
			boolean busy) {
		if (strings == null || strings.length < 2 || strings[0] == null)
			return null;
		Bitmap bitmap = fromCache(cache, strings[0].hashCode());
		// With busy set only the memory map is consulted, so no file is read and no task is
		// started.
		if (bitmap != null || busy)
			return bitmap;
		// imageView must not be null, since its context locates the cache directory.
		File file = getCacheFile(imageView.getContext(), strings[0], strings[1]);
		if (file.exists()) {
			// A file that fails to decode falls through to a fresh load.
			bitmap = decode(file, 0);
			if (bitmap != null) {
				if (cache != null)
					cache.put(strings[0].hashCode(), new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		new LoadImageTask(strings, cache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView);
		return null;
	}

	public Bitmap loadImageForWX(Context context, String[] strings) {
		if (strings == null || strings.length < 2 || strings[0] == null)
			return null;
		File file = getCacheFile(context, strings[0], strings[1]);
		return file.exists() ? decode(file, WX_THUMB_SIZE) : null;
	}

	public static Bitmap loadBitmapFromLocal(String guid, HashMap<Integer, SoftReference<Bitmap>> cache, boolean busy) {
		if (guid == null)
			return null;
		Bitmap bitmap = fromCache(cache, guid.hashCode());
		if (bitmap != null || busy)
			return bitmap;
		bitmap = Utils.getMiniVideoBitmapByGuid(guid);
		if (bitmap != null && cache != null)
			cache.put(guid.hashCode(), new SoftReference<Bitmap>(bitmap));
		return bitmap;
	}

	/**
	 * A cleared soft reference reads as a miss.
	 */
	static Bitmap fromCache(HashMap<Integer, SoftReference<Bitmap>> cache, int key) {
		if (cache == null)
			return null;
		SoftReference<Bitmap> ref = cache.get(key);
		return ref == null ? null : ref.get();
	}

	static File getCacheFile(Context context, String url, String dir) {
		String root = Utils.isExistSdCard() ? Constants.SDCARDPATH : context.getCacheDir().getAbsolutePath();
		// dir is appended without a separator, so it must carry its own slashes; the name is the
		// url's hashCode, so urls with equal hashes share a file.
		return new File(root + dir + url.hashCode());
	}

	static Bitmap decode(File file, int size) {
		if (size <= 0)
			return BitmapFactory.decodeFile(file.getPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int scale = 1;
		// Doubles the sample size while both halved sides stay at least size: 1200x800 with size
		// 150 stops at 4, giving 300x200.
		while (options.outWidth / (scale * 2) >= size && options.outHeight / (scale * 2) >= size)
			scale *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
