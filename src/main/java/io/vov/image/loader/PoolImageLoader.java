/*
 * Shows remote images in ImageViews through three tiers: an in-memory cache keyed by the URL's
 * hash code, a FileCache folder, and an HTTP download on a pool of worker threads. displayImage
 * records which URL each view last asked for and returns a memory hit at once. On a miss it queues
 * a PhotoRunnable, which reads or downloads the file, caches the bitmap and hands it to
 * BitmapDisplayer on the UI thread only if the view still wants that URL. An optional loading view
 * is shown during each job and hidden when it ends; stopThread shuts the pool down and clears the
 * caches.
 */
package io.vov.image.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.yixia.imagetask.MemoryCache;
import com.yixia.videoeditor.sina.R;
import com.yixia.videoeditor.util.Utils;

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

    /**
     * Names worker threads "ImageLoader #1", "#2" and so on; the atomic counter keeps the numbers
     * unique when threads are created concurrently.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageLoader #" + mCount.getAndIncrement());
        }
    };

    /**
     * Set by the first stopThread so that later calls do nothing.
     */
    private AtomicBoolean mStopped = new AtomicBoolean(false);

    private MemoryCache memoryCache = new MemoryCache();
    private FileCache fileCache;
    /**
     * Latest URL requested for each view. Weak keys let discarded views be collected, and the
     * synchronized wrapper allows access from both worker threads and the UI thread.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ThreadPoolExecutor mQueue;

    private final int stub_id = R.drawable.head_big;
    private boolean mShowStub;
    private View mLoading;

    public PoolImageLoader(Context context, View loader, String dir, boolean showStub) {
        this.mLoading = loader;
        this.mShowStub = showStub;
        fileCache = new FileCache(context, dir);
        // allowCoreThreadTimeOut needs API 9, so newer devices get 10 threads that exit after 10
        // idle seconds. Older ones keep 2 core threads, and because the queue is unbounded,
        // further jobs wait in it instead of starting more threads.
        if (Build.VERSION.SDK_INT > 8) {
            // Only 2.3 above supported
            mQueue = new ThreadPoolExecutor(10, 10,
                    10L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), sThreadFactory);
            mQueue.allowCoreThreadTimeOut(true);
        } else {
            mQueue = new ThreadPoolExecutor(2, 10,
                    10L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), sThreadFactory);
        }
    }

    public void displayImage(String url, Activity activity, ImageView imageView) {
        // Recorded before the cache check, so any earlier job for this view, which now holds a
        // different URL, will not overwrite it.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url.hashCode());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The stub is set after queuing; BitmapDisplayer later replaces it, or sets it again
            // when the load yields null.
            mQueue.execute(new PhotoRunnable(new PhotoToLoad(url, imageView)));
            if (mShowStub) {
                imageView.setImageResource(stub_id);
            }
        }
    }

    public void stopThread() {
        // shutdownNow interrupts running jobs and drops queued ones; the caches are then cleared
        // and the flag set, so a second call returns at once.
        if (!mStopped.get()) {
            mQueue.shutdownNow();
            memoryCache.clear();
            imageViews.clear();
            mStopped.set(true);
        }
    }

    protected Bitmap getBitmap(String url) {
        // Tries the file cache first. On a miss it downloads into that same file and decodes it,
        // so a returned bitmap always comes from disk and the file serves later calls.
        File f = fileCache.getFile(url);

        // from file cache
        Bitmap b = decodeFile(f);
        if (b != null) return b;

        // from web
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setInstanceFollowRedirects(true);
            try {
                // The 10-second connect and read limits keep a stalled server from holding a pool
                // thread indefinitely.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                Utils.copyStream(conn.getInputStream(), new FileOutputStream(f));
            } catch (Exception ex) {
                Log.e("Vimage", "PoolImageLoader", ex);
                try {
                    // A failed download removes the partial file, so the next call does not decode
                    // a truncated image.
                    f.delete();
                } catch (Exception ie) {
                    Log.e("Vimage", "SingleImageLoader", ie);
                }
            } finally {
                if (conn != null) conn.disconnect();
            }
        } catch (Exception ex) {
            Log.e("Vimage", "PoolImageLoader", ex);
        }
        // Returns null when the download failed and no file remains.
        return decodeFile(f);
    }

    /**
     * Disk lookup only, with no network; returns null when the URL has never been saved.
     */
    public Bitmap getCacheFile(String url) {
        File f = fileCache.getFile(url);

        // from file cache
        Bitmap b = decodeFile(f);
        return b;
    }

    public Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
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
                // Halves the size while both halves stay at least 120 pixels, doubling the sample
                // rate each time. For example, 1000x600 goes to 500x300 (scale 2) and then 250x150
                // (scale 4), then stops because 75 is under 120. Anything under 240 on either side
                // decodes at full size.
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;
                while (true) {
                    if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                // decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                // Lets the pixel memory be reclaimed and re-decoded on platforms that honor these
                // flags; inTempStorage gives the decoder a 16 KB working buffer.
                o2.inPurgeable = true;
                o2.inInputShareable = true;
                o2.inTempStorage = new byte[16 * 1024];

                // Decodes from a fresh stream on the same file, since the bounds pass moved the
                // position. The stream is closed in finally on every path.
                Utils.closeStream(is);
                is = new FileInputStream(f);
                bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, o2);
            } catch (Exception e) {
                // Any I/O or decode error is logged and null is returned.
                Log.e("Vimage", "PoolImageLoader", e);
            } finally {
                Utils.closeStream(is);
            }
        }
        return bitmap;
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

    /**
     * Runs one load on a pool thread; UI changes go through runOnUiThread or post because views
     * may only be touched on the UI thread.
     */
    protected class PhotoRunnable implements Runnable {

        PhotoToLoad mPhotoToLoad;

        public PhotoRunnable(PhotoToLoad photo) {
            this.mPhotoToLoad = photo;
        }

        @Override
        public void run() {
            boolean displayed = false;
            try {
                // The view's context is expected to be an Activity; otherwise the cast throws, the
                // catch logs it and the finally still hides the loading view.
                Activity a = (Activity) mPhotoToLoad.imageView.getContext();
                if (mLoading != null) a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoading.setVisibility(View.VISIBLE);
                    }
                });

                // The bitmap is cached even when the view no longer wants it, so a later
                // displayImage for this URL finds it in memory.
                Bitmap bmp = getBitmap(mPhotoToLoad.url);
                memoryCache.put(mPhotoToLoad.url.hashCode(), bmp);
                String tag = imageViews.get(mPhotoToLoad.imageView);
                // Skips display when the view was rebound to another URL or removed from the map
                // by stopThread.
                if (tag != null && tag.equals(mPhotoToLoad.url)) {
                    BitmapDisplayer bd = new BitmapDisplayer(bmp, mPhotoToLoad.imageView);
                    a.runOnUiThread(bd);
                    displayed = true;
                }
            } catch (Exception ex) {
                Log.e("Vimage", "PoolImageLoader", ex);
            } finally {
                // BitmapDisplayer normally hides the loading view, so when it was not scheduled
                // the loading view is hidden here instead.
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

        /**
         * Runs on the UI thread. A null bitmap falls back to the stub only when stubs are enabled;
         * otherwise the view keeps what it had.
         */
        public void run() {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (mShowStub) {
                imageView.setImageResource(stub_id);
            }
            if (mLoading != null) mLoading.setVisibility(View.GONE);
        }
    }
}
