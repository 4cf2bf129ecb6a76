/*
 * Chooses a cache folder on construction and maps URLs to files inside it. The names favorites and
 * fthumbs, in any letter case, go under the app's external pictures folder, or its internal files
 * folder. Any other name goes to the external cache when storage is mounted, else the internal
 * cache. getFile turns a URL into a file name, getTempFile gives a companion name in the same
 * folder, and clear empties it.
 */
package com.yixia.videoeditor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
    public static final String FAVORITES_DIR = "favorites";
    public static final String FAVORITES_THUMBNAILS = "fthumbs";

    private File cacheDir;

    public FileCache(Context context, String dir) {
        boolean installToSD = false;
        if (dir.equalsIgnoreCase(FAVORITES_DIR) || dir.equalsIgnoreCase(FAVORITES_THUMBNAILS)) {
            installToSD = true;
        }
        if (installToSD) {
            cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (cacheDir == null)
                cacheDir = context.getFilesDir();

            if (!cacheDir.exists())
                cacheDir.mkdirs();

            // If the parent folder could not be created, the subfolder is not appended and
            // cacheDir stays at the parent.
            if (cacheDir.exists()) {
                cacheDir = new File(cacheDir, dir);
                if (!cacheDir.exists())
                    cacheDir.mkdirs();
            }
        } else {
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED))
                cacheDir = context.getExternalCacheDir();
            else
                cacheDir = context.getCacheDir();

            if (!cacheDir.exists())
                cacheDir.mkdirs();

            if (cacheDir.exists()) {
                // keep the media scanner out of the cache
                try {
                    // Written in the parent cache folder before descending; a failure to create
                    // the marker is ignored.
                    new File(cacheDir, ".nomedia").createNewFile();
                } catch (Exception e) {
                }
                cacheDir = new File(cacheDir, dir);
                if (!cacheDir.exists())
                    cacheDir.mkdirs();
            }
        }
    }

    public File getFile(String url) {
        // Images are identified by the md5 of their url.
        String filename = Utils.md5(url) + ".jpg";
        File f = new File(cacheDir, filename);
        return f;

    }

    public File getFile(String url, String dir) {
        // Images are identified by the hashcode of their url.
        String filename = String.valueOf(url.hashCode());

        // Ignores cacheDir: the file sits under SDCARDPATH + dir. With dir = IMAGECACHE the path
        // is the card root plus /yixia/cache/imagecache/ plus the hash, which may be negative and
        // give a name such as -12345.
        File f = new File(Constants.SDCARDPATH + dir, filename);
        return f;

    }

    private static final String TEMP_FILE = "__atomic__temp~";

    public File getTempFile(String url) {
        // The marker is appended to the URL before hashing, so the temp file gets its own md5 name
        // in the same folder as the final file.
        return getFile(url + TEMP_FILE);
    }

    public void clear() {
        // Deletes only direct children; a subfolder that still holds files stays. Returns early
        // when the folder is missing and listFiles gives null.
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

}
