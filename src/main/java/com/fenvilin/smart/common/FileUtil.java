package com.fenvilin.smart.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * Root folders of the mounted storage volumes, the primary one first.
	 */
	public static List<String> findStorageDirectory(Context context) {
		List<String> list = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			list.add(Environment.getExternalStorageDirectory().getPath());
		}
		// The app's folder on each volume lies at <volume root>/Android/data/<package>/files; a
		// volume that is not mounted gives null.
		File[] dirs = context.getExternalFilesDirs(null);
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] == null) {
				continue;
			}
			String path = dirs[i].getPath();
			int pos = path.indexOf("/Android/data/");
			if (pos > 0 && !list.contains(path.substring(0, pos))) {
				list.add(path.substring(0, pos));
			}
		}
		return list;
	}
}
