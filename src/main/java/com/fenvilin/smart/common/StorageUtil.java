package com.fenvilin.smart.common;

import java.io.File;

public class StorageUtil {

	/**
	 * Free bytes on the storage holding the download folder (or its nearest existing parent).
	 */
	public static long getCurrentPathMemorySize() {
		File dir = new File(DataCache.getInstance().getConfig().getDefaultDownloadPath());
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null ? dir.getUsableSpace() : 0;
	}
}
