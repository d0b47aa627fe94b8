/*
 * Static helpers for a file browser: they build FileInfo records either from local File objects or
 * from entries a router reports, and they split, join and compare path strings. They also copy and
 * recursively delete local files, format byte counts, numbers and times for display, read the
 * state and size of external storage, and load icons from APK archives. The directory counter and
 * DeleteFile both skip the ANDROID_SECURE path, and the counter also uses shouldShowFile, so the
 * same entries stay out of counts. No state is kept between calls beyond the static fields.
 */
package com.fenvilin.smart.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.smart.entity.FileInfo;
import com.fenvilin.smart.entity.RouterFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;

@SuppressLint("DefaultLocale")
public class FileTool {
	public static String sZipFileMimeType = "application/zip";

	private static final String LOG_TAG = "Util";
	/**
	 * Full path left out of child counts and skipped by recursive deletion, through isNormalFile.
	 */
	private static String ANDROID_SECURE = "/mnt/sdcard/.android_secure";

	
	/**
	 * No initialiser, so it starts at 0, ahead of SDCARD_TAB_INDEX at 1.
	 */
	public static int CATEGORY_TAB_INDEX ;
	public static int SDCARD_TAB_INDEX = 1;


	/**
	 * Only MEDIA_MOUNTED counts as ready; read-only and other states return false.
	 */
	public static boolean isSDCardReady() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Walks child up through its ancestors, comparing each to parent without regard to case. For
	 * example, parent "/mnt/sdcard" and child "/mnt/sdcard/a/b.txt" go "/mnt/sdcard/a/b.txt", then
	 * "/mnt/sdcard/a", then "/mnt/sdcard", which matches. The loop ends at "/" or when getParent
	 * returns null, as it does for a relative path with no parent left.
	 */
	public static boolean containsPath(String parent, String child) {
		while (child != null) {
			if (child.equalsIgnoreCase(parent))
				return true;

			if (child.equals("/")) { // stop at the root
				return false;
			}

			child = new File(child).getParent();
		}

		return false;
	}

	/**
	 * Adds a separator only when dest lacks a trailing one, so "/a/" and "/a" both give "/a/b" for
	 * name "b".
	 */
	public static String makePath(String dest, String name) {
		if (dest.endsWith(File.separator))
			return dest + name;
		else
			return dest + File.separator + name;
	}

	/**
	 * Filled by getSDCardInfo, with both values in bytes.
	 */
	static public class SDCardInfo {
		public long total; // Byte
		public long free; // Byte
	};

	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isNormalFile(String path) {
		return !path.equals(ANDROID_SECURE);
	}


	/**
	 * Null or unparsable text gives 0 instead of an exception, so a bad size field from the router
	 * reads as an empty file.
	 */
	private static long getLong(String len){
		if (len == null) return 0;
		long re = 0;
		try {
			re = Long.parseLong(len);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * Converts a router entry into a FileInfo. Read, write and hidden flags are fixed, because the
	 * entry carries no such data. The name is the text after the last '/' in the path. It is a
	 * directory only when isdir is exactly "1"; otherwise the entry is treated as a file.
	 */
	public static FileInfo GetFileInfo(RouterFileInfo item) {
		FileInfo lFileInfo = new FileInfo();

		lFileInfo.filePath = item.getPath();
		lFileInfo.Selected = false;
		lFileInfo.canRead = true;
		lFileInfo.canWrite = true;
		lFileInfo.isHidden = false;
		lFileInfo.fileName = getNameFromFilepath(lFileInfo.filePath);
		lFileInfo.CreatefileDate = TimeUtil.dateToMs(item.getCtime());
        lFileInfo.ModifiedDate = TimeUtil.dateToMs(item.getMtime());
		
   
        if (item.getIsdir()!=null &&  item.getIsdir().equals("1")) {
        lFileInfo.IsDir = true;

        } else {
        	lFileInfo.IsDir = false;
        }

        lFileInfo.Count = 0;
        // Count stays 0 when file_number is missing or not an integer; the parse failure is only
        // printed.
        if (item.getFile_number()!=null) {
        	try {
				lFileInfo.Count = Integer.parseInt(item.getFile_number());
			} catch (Exception e) {
				e.printStackTrace();
			}
        } 
            lFileInfo.fileSize = (getLong(item.getSize()));

		return lFileInfo;
	}

	
	/**
	 * Describes a local file. For a directory it counts the visible children and leaves fileSize
	 * unset; for a file it sets fileSize and leaves Count unset.
	 */
	public static FileInfo GetFileInfo(File f, FilenameFilter filter,
			boolean getCount) {
		FileInfo lFileInfo = new FileInfo();
		File[] lFiles;

		String lFilePath = f.getPath();
		File lFile = new File(lFilePath);

		lFileInfo.canRead = lFile.canRead();
		lFileInfo.canWrite = lFile.canWrite();
		lFileInfo.isHidden = lFile.isHidden();
		
		lFileInfo.fileName = f.getName();
		lFileInfo.ModifiedDate = lFile.lastModified();
		lFileInfo.IsDir = lFile.isDirectory();
		lFileInfo.filePath = lFilePath;
		lFileInfo.Selected = false;

		if (lFileInfo.IsDir) {
			int lCount = 0;
			lFiles = lFile.listFiles(filter);
			// listFiles returns null when the directory cannot be listed, and the caller then gets
			// null instead of a record.
			if (lFiles == null) {
				return null;
			}

			int lSize = lFiles.length;
			for (int i = 0; i < lSize; i++) {
				File file = lFiles[i];
				// A child counts only when it exists, is not hidden, is not an unlistable
				// directory, is not ANDROID_SECURE and has no leading dot, which is the same test
				// used to show entries.
				if (file.exists() && !file.isHidden()
						&& (!file.isDirectory() || file.listFiles() != null)
						&& isNormalFile(file.getAbsolutePath())
						&& shouldShowFile(file.getAbsolutePath()))
					lCount++;
			}
			lFileInfo.Count = lCount;
		} else {
			lFileInfo.fileSize = lFile.length();
		}

		return lFileInfo;
	}



	/**
	 * Lighter variant with no directory listing: Count is always 0 and fileSize is File.length for
	 * directories too.
	 */
	public static FileInfo GetFileInfo(final File f) {
		FileInfo lFileInfo = new FileInfo();

		String lFilePath = f.getPath();
		File lFile = new File(lFilePath);
		lFileInfo.canRead = lFile.canRead();
		lFileInfo.canWrite = lFile.canWrite();
		lFileInfo.isHidden = lFile.isHidden();

		lFileInfo.fileName = f.getName();
        lFileInfo.ModifiedDate = lFile.lastModified();
		lFileInfo.IsDir = lFile.isDirectory();
		lFileInfo.filePath = lFilePath;
		lFileInfo.Selected = false;

		lFileInfo.Count = 0;
        lFileInfo.fileSize = lFile.length();
		return lFileInfo;
	}

	/**
	 * Reads the archive's package data without installing it. Both source directory fields are
	 * pointed at the archive so that loadIcon can take the icon from that file. Returns null when
	 * the archive cannot be parsed or the icon load runs out of memory.
	 */
	public static Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {
				Log.e(LOG_TAG, e.toString());
			}
		}
		return null;
	}






	/**
	 * Deletes depth first: every child is removed before its directory, because a directory must
	 * be empty before File.delete can remove it. Children at ANDROID_SECURE are skipped. A missing
	 * path returns quietly, and a null argument is logged.
	 */
	public static void DeleteFile(String file) {
		if (file == null) {
			Log.e(LOG_TAG, "DeleteFile: null parameter");
			return;
		}

		File lFile = new File(file);
		if (!lFile.exists())
			return;

		if (lFile.isDirectory()) {
			File[] lFileList = lFile.listFiles();

			if (lFileList != null) {
				for (File child : lFileList) {
					if (FileTool.isNormalFile(child.getAbsolutePath()))
						DeleteFile(child.getAbsolutePath());
				}
			}
		}
		lFile.delete();
		Log.v(LOG_TAG, "DeleteFile >>> " + file);
	}

	/**
	 * Text after the last dot, e.g. "a.tar.gz" gives "gz"; without a dot the result is "".
	 */
	public static String getExtFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(dotPosition + 1, filename.length());
		}
		return "";
	}

	/**
	 * Counterpart of getExtFromFilename: "a.tar.gz" gives "a.tar"; without a dot the whole name
	 * comes back.
	 */
	public static String getNameFromFilename(String filename) {
		int dotPosition = filename.lastIndexOf('.');
		if (dotPosition != -1) {
			return filename.substring(0, dotPosition);
		}
		return filename;
	}

	/**
	 * "/a/b.txt" gives "/a"; a path with no '/' gives "".
	 */
	public static String getPathFromFilepath(String filepath) {
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(0, pos);
		}
		return "";
	}

	/**
	 * "/a/b.txt" gives "b.txt"; a path with no '/' gives "" rather than the path itself.
	 */
	public static String getNameFromFilepath(String filepath) {
		if (filepath == null) {
			return "";
		}
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(pos + 1);
		}
		return "";
	}
	
	/**
	 * Returns the text after the last '=', or "" when there is none or the input is null.
	 */
	public static String getAppNameFromFilepath(String filepath) {
		if (filepath == null) {
			return "";
		}
		int pos = filepath.lastIndexOf('=');
		if (pos != -1) {
			return filepath.substring(pos + 1);
		}
		return "";
	}
	

	/**
	 * Rejoins a base name and an extension; an empty or null extension leaves the dot out.
	 */
	public static String getFileName(String name, String extension) {
		if (extension != null && extension.length() > 0) {
			return name + "." + extension;
		}
		return name;
	}

	/**
	 * Copies a regular file into dest and returns the new path. It returns null if the source is
	 * missing or a directory, if the target cannot be created, or on any I/O error.
	 */
	public static String copyFile(String filepath, String dest) {
		File file = new File(filepath);
		if (!file.exists() || file.isDirectory()) {
			Log.v(LOG_TAG, "copyFile: file not exist or is directory, "
					+ filepath);
			return null;
		}

		FileInputStream input = null;
		FileOutputStream output = null;

		try {
			input = new FileInputStream(file);
			String newPath = makePath(dest, file.getName());
			File newFile = new File(newPath);
			// pick a numbered name while the target already exists
			int i = 1;
			// For "photo.jpg" the tries run "photo 1.jpg", "photo 2.jpg" and so on, keeping the
			// extension after the number.
			while (newFile.exists()) {
				newPath = makePath(dest, getFileName(getNameFromFilename(file.getName())
						+ " " + i, getExtFromFilename(file.getName())));
				newFile = new File(newPath);
				i++;
			}

			if (!newFile.createNewFile()) {
				return null;
			}

			output = new FileOutputStream(newFile);

			// Copies through a 100 KB buffer until read returns -1 at the end of the stream.
			byte[] buffer = new byte[100 * 1024];
			while (true) {
				int length = input.read(buffer, 0, buffer.length);

				if (length == -1)
					break;

				output.write(buffer, 0, length);
			}

			return newPath;
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "copyFile: file not found, " + filepath);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOG_TAG, "copyFile: " + e.toString());
		} finally {
			// Both streams are closed here on success and on failure.
			try {
				if (input != null)
					input.close();

				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static boolean shouldShowFile(String fileName) {
		return shouldShowFile(new File(fileName));
	}

	// whether a file should be shown in UI
	public static boolean shouldShowFile(File f) {
		if (f.isHidden())
			return false;

		String fileName = f.getName();
		return !fileName.startsWith(".");
	}

	/**
	 * Returns false when no view with this id exists under parent.
	 */
	public static boolean setText(View parent, int id, String text) {
		TextView textView = (TextView) parent.findViewById(id);

		if (textView == null)
			return false;

		textView.setText(text);

		return true;
	}

	/**
	 * The int is passed to TextView.setText(int), which takes a string resource id, not a number
	 * to display.
	 */
	public static boolean setText(View parent, int id, int text) {
		TextView textView = (TextView) parent.findViewById(id);

		if (textView == null)
			return false;

		textView.setText(text);

		return true;
	}

	/**
	 * Adds digit grouping in the default locale, e.g. 1234567 becomes "1,234,567".
	 */
	public static String convertNumber(long val) {
		return String.format("%,d", val);
	}

	/**
	 * Picks the largest binary unit the size reaches. 1536 gives "1.5 KB" and 500 gives "500 B".
	 * Above 1000 of a unit the decimal is dropped, so 1,073,217,536 bytes (1023.5 MB) prints as
	 * "1024 MB".
	 */
	public static String convertStorage(long size) {
		long K = 1 << 10;
		long M = K << 10;
		long G = M << 10;

		if (size < 0) {
			// Return a special value indiate the
			// UI can deal with it.
			return "0";
		}

		if (size >= G) {
			return String.format("%.1f GB", (float) size / G);
		} else if (size >= M) {
			float f = (float) size / M;
			return String.format((f > 1000) ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= K) {
			float f = (float) size / K;
			return String.format((f > 1000) ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	
	// size is given in KB
	public static String KBconvertStorage(String sizet) {
		// Text that is not a number throws NumberFormatException.
		long size = Long.valueOf(sizet);
		
		// Units are scaled for kilobyte input, so 2048 gives "2.0 MB".
		long K = 1;
		long M = 1024;
		long G = 1024 *1024;

		if (size >= G) {
			return String.format("%.1f GB", (float) size / G);
		} else if (size >= M) {
			float f = (float) size / M;
			return String.format((f > 1000) ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= K) {
			float f = (float) size / K;
			return String.format((f > 1000) ? "%.0f KB" : "%.1f KB", f);
		} else {
			// Reached only for sizes below 1, so 0 prints as "0.0 KB".
			float f = (float) size;
			return String.format((f > 1000) ? "%.0f KB" : "%.1f KB", f);
		}
	}


	/**
	 * Returns null when storage is not mounted or when StatFs rejects the path.
	 */
	public static SDCardInfo getSDCardInfo() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return null;

		File sdcardDir = Environment.getExternalStorageDirectory();

		try {
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockCount = sf.getBlockCount();
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();

			SDCardInfo info = new SDCardInfo();
			// Byte totals are block counts times block size, computed as long values.
			info.total = blockCount * blockSize;
			info.free = availCount * blockSize;
			return info;
		} catch (IllegalArgumentException ex) {
			Log.e(LOG_TAG, ex.toString());
			return null;
		}

	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateString(Context context, long time) {
		// time is milliseconds since the epoch, printed in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}

	public static void updateActionModeTitle(Context context, int selectedCount) {
	}
}
