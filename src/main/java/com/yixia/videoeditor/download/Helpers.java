package com.yixia.videoeditor.download;

import java.io.File;

public class Helpers {

	public static boolean isNetworkAvailable(SystemFacade system) {
		return system.getActiveNetworkType() != null;
	}

	/**
	 * A destination must be an absolute path whose directory exists.
	 */
	public static boolean isFilenameValid(String filename) {
		File file = new File(filename);
		File dir = file.getParentFile();
		return file.isAbsolute() && dir != null && dir.isDirectory();
	}

	/**
	 * The nearest existing directory holding the path, which lies on the same filesystem.
	 */
	public static File getFilesystemRoot(String path) {
		File dir = new File(path).getAbsoluteFile().getParentFile();
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir;
	}

	public static long getAvailableBytes(File root) {
		return root.getUsableSpace();
	}
}
