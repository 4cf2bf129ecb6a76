/*
 * Keeps bitmaps by integer id in a map held by the application singleton, each wrapped in a
 * SoftReference so the garbage collector can reclaim it when memory runs low. Every instance works
 * on the map it reads from that singleton when constructed, and clear() recycles each bitmap still
 * alive before emptying it.
 */
package com.yixia.imagetask;

import android.graphics.Bitmap;

import com.yixia.videoeditor.application.VideoApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MemoryCache {
	private HashMap<Integer, SoftReference<Bitmap>> cache = VideoApplication
			.getInstance().bitmapHeadHashMap;

	public Bitmap get(Integer id) {
		if (!cache.containsKey(id)) {
			return null;
		} else {
			SoftReference<Bitmap> ref = cache.get(id);
			// get() on the reference returns null once the bitmap has been reclaimed, so callers
			// get null both for an unknown id and for a collected one.
			return ref.get();
		}
	}

	public void put(Integer id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	/**
	* 清除掉左右的内存缓存以及 SoftReference 所占用的堆
	*/
	public void clear() {
		if (cache != null) {
			Iterator<Map.Entry<Integer, SoftReference<Bitmap>>> iter = cache
					.entrySet().iterator();
			Bitmap bitmap;
			while (iter.hasNext()) {
				Map.Entry<Integer, SoftReference<Bitmap>> entry = iter.next();
				SoftReference<Bitmap> softReference = entry.getValue();

				if (softReference != null) {
					bitmap = softReference.get();
					if (bitmap != null && !bitmap.isRecycled()) {
						// Recycling frees the pixel memory at once, so a caller still holding one
						// of these bitmaps must not draw it afterwards.
						bitmap.recycle();
					}
				}
			}
		}
		cache.clear();
	}
}
