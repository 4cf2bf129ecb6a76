/*
 * Loads a bitmap off the UI thread, shows it in an ImageView and keeps copies in memory and on
 * disk. mStrings[0] is the source handed to Utils.loadBitmap, and its hashCode keys both caches;
 * mStrings[1] is a folder suffix appended to the cache root. The view is stored during
 * doInBackground, then used and cleared in onPostExecute.
 */
package com.yixia.videoeditor.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class LoadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

	private ImageView imageView;
	private String imagePath;
	String[] mStrings;
	Bitmap bm;
	File mFile;
	private HashMap<Integer, SoftReference<Bitmap>> mHashMap;
	
	public LoadImageTask(String[] string, HashMap<Integer, SoftReference<Bitmap>> bitmapCache) {
		this.mStrings = string;
		this.mHashMap = bitmapCache;
	}

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		return loadBitmapFromNetwork(params);
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if (null != bm) {

			imageView.setImageBitmap(bm);
			if (mHashMap != null) {
				// Soft references let the memory cache drop bitmaps under memory pressure, so
				// readers must handle a cleared entry.
				mHashMap.put(mStrings[0].hashCode(), new SoftReference<Bitmap>(bm));
			}
			// 以下添加本地缓存功能
			try {
				String imageName = String.valueOf(mStrings[0].hashCode());
				if (Utils.isExistSdCard()) {
					// The root is the SD card path when a card exists, otherwise the app's cache
					// directory; for example, hashCode 12345 with suffix "img/" gives
					// "<root>img/12345".
					imagePath = Constants.SDCARDPATH + mStrings[1];
				} else {
					imagePath = imageView.getContext().getCacheDir().getAbsolutePath() + mStrings[1];
				}
				String imageString = imagePath + imageName;
				File imageFile = new File(imageString);
				File filePath = new File(imagePath);
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				if (bm != null) {
					FileOutputStream out = new FileOutputStream(imageFile);
					try {
						// PNG ignores the quality value; the stream is closed even if compression
						// fails.
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						out.close();
					}
				}
			} catch (Exception e) {
			}
			// 以上添加本地缓存功能
			this.imageView = null;
		}
	}

	 /**
     * 
     * 设置此任务为取消状态.
     * 
     */
    void cancel() {
        // 删除相应的临时文件
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
        super.cancel(true);
    }
    
	/**
	 * 从mStrings[0]指定的地址加载图片，params[0]为要显示图片的控件
	 * 
	 * @param params
	 * @return
	 */
	private Bitmap loadBitmapFromNetwork(ImageView... params) {
		Bitmap bitmap = null;
		// With fewer than two strings, or once cancelled, nothing is loaded, null is returned and
		// onPostExecute does nothing.
		if (mStrings != null && mStrings.length > 1 && !isCancelled()) {
			this.imageView = params[0];
			bm = Utils.loadBitmap(mStrings[0]);
			bitmap = bm;
		}
		return bitmap;
	}

}
