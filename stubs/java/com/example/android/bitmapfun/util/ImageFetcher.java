// Stand-in for the bitmapfun image fetcher library: a plain Java/Android implementation that fetches, caches and shows images for real.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Loads images into ImageViews on background threads from memory, disk cache or the network. */
public class ImageFetcher {

	private static final String DEFAULT_CACHE_DIR = "/yixia/cache/imagecache/feedvideoimagecache/";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageFetcher");
			t.setDaemon(true);
			return t;
		}
	});
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final Object pauseLock = new Object();
	private ImageCache imageCache;
	private int imageSize;
	private boolean pauseWork;
	private volatile boolean exitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.imageSize = imageSize;
	}

	public void setImageSize(int size) {
		imageSize = size;
	}

	/**
	 * The fragment manager is ignored here, so the cache is not kept in a retained fragment across
	 * configuration changes as it is in the bitmapfun sample.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		if (params != null) {
			imageCache = new ImageCache(params);
		}
	}

	private synchronized ImageCache cache() {
		if (imageCache == null) {
			imageCache = new ImageCache(new ImageCache.ImageCacheParams(context, DEFAULT_CACHE_DIR));
		}
		return imageCache;
	}

	public void loadImage(String url, ImageView imageView, Bitmap loadingBitmap) {
		if (!showFromMemory(url, imageView, imageSize)) {
			imageView.setImageBitmap(loadingBitmap);
			startLoad(url, imageView, imageSize);
		}
	}

	public void loadImage(String url, ImageView imageView, boolean busy) {
		if (!showFromMemory(url, imageView, imageSize) && !busy) {
			startLoad(url, imageView, imageSize);
		}
	}

	public void loadImageForLargeImageView(String url, ImageView imageView) {
		loadImage(url, imageView, false);
	}

	public Bitmap loadImageReturnBitmap(String url, ImageView imageView, boolean busy) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = cache().getBitmapFromMemCache(key(url, imageSize));
		if (bitmap == null) {
			File file = cache().getDiskFile(url);
			if (file.exists()) {
				try {
					bitmap = decodeSampled(read(new FileInputStream(file)), imageSize);
				} catch (IOException e) {
					bitmap = null;
				}
				if (bitmap != null) {
					cache().addBitmapToMemCache(key(url, imageSize), bitmap);
				}
			}
		}
		if (imageView != null) {
			loadImage(url, imageView, busy);
		} else if (bitmap == null && !busy) {
			startLoad(url, null, imageSize);
		}
		return bitmap;
	}

	public Bitmap loadImageFromLocalVideo(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) {
				pauseLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exit) {
		exitTasksEarly = exit;
		setPauseWork(false);
	}

	public void clearCache() {
		cache().clearCache();
	}

	/**
	 * Empty in this stub, while the sample flushes its disk cache here.
	 */
	public void flushCache() {
	}

	/**
	 * Only the memory cache is emptied here and the disk files stay, while the sample closes its
	 * disk cache at this point.
	 */
	public void closeCache() {
		cache().clearMemory();
	}

	private static String key(String url, int size) {
		return url + "@" + size;
	}

	private boolean showFromMemory(String url, ImageView imageView, int size) {
		synchronized (pending) {
			pending.put(imageView, key(url, size));
		}
		Bitmap bitmap = url == null ? null : cache().getBitmapFromMemCache(key(url, size));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return true;
		}
		return false;
	}

	private void startLoad(final String url, final ImageView imageView, final int size) {
		if (url == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (pauseLock) {
					while (pauseWork && !exitTasksEarly) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (exitTasksEarly || (imageView != null && !isCurrent(imageView, key(url, size)))) {
					return;
				}
				final Bitmap bitmap = fetch(url, size);
				if (bitmap == null || imageView == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!exitTasksEarly && isCurrent(imageView, key(url, size))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private boolean isCurrent(ImageView imageView, String key) {
		synchronized (pending) {
			return key.equals(pending.get(imageView));
		}
	}

	private Bitmap fetch(String url, int size) {
		String key = key(url, size);
		Bitmap bitmap = cache().getBitmapFromMemCache(key);
		if (bitmap != null) {
			return bitmap;
		}
		byte[] data;
		try {
			File file = url.startsWith("/") ? new File(url) : cache().getDiskFile(url);
			if (file.exists()) {
				data = read(new FileInputStream(file));
			} else {
				data = download(url);
				cache().putDiskFile(url, data);
			}
		} catch (IOException e) {
			return null;
		}
		bitmap = decodeSampled(data, size);
		if (bitmap != null) {
			cache().addBitmapToMemCache(key, bitmap);
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Bitmap decodeSampled(byte[] data, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (size > 0) {
			while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
