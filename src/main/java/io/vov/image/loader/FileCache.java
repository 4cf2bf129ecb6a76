/*
 * Maps image URLs to files in a per-purpose cache folder. The constructor picks and creates the
 * folder once. getFile and getTempFile only build paths from an MD5 of the URL and create nothing,
 * and clear deletes the files in that folder.
 */
package io.vov.image.loader;

import android.content.Context;
import android.os.Environment;

import com.yixia.videoeditor.util.Utils;

import java.io.File;

public class FileCache {

    private static final String TEMP_FILE = "__atomic__temp~";

    private File cacheDir;
    public static final String FAVORITES_DIR = "favorites";
    public static final String FAVORITES_THUMBNAILS = "fthumbs";

    public FileCache(Context context, String dir) {
        // Names are matched ignoring case, so "Favorites" also goes to the persistent pictures
        // folder rather than the cache folder.
        if (dir.equalsIgnoreCase(FAVORITES_DIR) || dir.equalsIgnoreCase(FAVORITES_THUMBNAILS)) {
            // We must go to the external folder.
            // Find the dir to save cached images
            cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (cacheDir == null) {
                // External storage is not available; keep favorites in the internal files directory.
                cacheDir = context.getFilesDir();
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // The subfolder is added only when the base exists; if mkdirs failed, files go
            // straight into the base folder.
            if (cacheDir.exists()) {
                cacheDir = new File(cacheDir, dir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }
        } else {
            // Find the dir to save cached images
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                cacheDir = context.getExternalCacheDir();
            } else {
                cacheDir = context.getCacheDir();
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            if (cacheDir.exists()) {
                try {
                    // Marks the cache base folder so media scanners skip the images; a failure to
                    // create the marker is ignored.
                    new File(cacheDir, ".nomedia").createNewFile();
                } catch (Exception e) {
                }
                cacheDir = new File(cacheDir, dir);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }
        }
    }

    public File getFile(String url) {
        // Images are identified by the MD5 of their URL.
        String filename = Utils.md5(url) + ".jpg";

        File f = new File(cacheDir, filename);

        return f;
    }
    
    
    public File getTempFile(String url) {
    	// Appends a fixed suffix before hashing, so the temporary file for a URL gets an unrelated
    	// name in the same folder and never collides with the final file.
    	return getFile(url + TEMP_FILE);
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // Deletes only direct entries; File.delete fails on non-empty subfolders, leaving them in
        // place.
        for (File f : files) {
            f.delete();
        }
    }
}
