// Stand-in for the bitmapfun image fetcher library: a plain Java/Android implementation that fetches, caches and shows images for real.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A memory cache of decoded bitmaps and a disk cache of fetched image files. */
public class ImageCache {

	/** Where the disk cache lives and how much memory the bitmap cache may use. */
	public static class ImageCacheParams {

		final File diskCacheDir;
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

		public ImageCacheParams(Context context, String uniqueName) {
			String parent = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? Environment.getExternalStorageDirectory().getPath() : context.getCacheDir().getPath();
			diskCacheDir = new File(parent + uniqueName);
		}

		/**
		 * The context argument is ignored and percent is applied to the heap's maxMemory with no
		 * range check, whereas the bitmapfun sample sizes the cache from the device memory class
		 * and throws IllegalArgumentException for a percent outside its allowed range.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;

	ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	File getDiskFile(String url) {
		return new File(diskCacheDir, hash(url));
	}

	void putDiskFile(String url, byte[] data) throws IOException {
		diskCacheDir.mkdirs();
		File tmp = new File(diskCacheDir, hash(url) + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		tmp.renameTo(getDiskFile(url));
	}

	void clearMemory() {
		memoryCache.evictAll();
	}

	void clearCache() {
		memoryCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static String hash(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
