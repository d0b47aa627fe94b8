/*
 * Walks storage directories depth first with an explicit stack, handing every listed entry to a
 * FileFilter that does the matching and collecting. Each walk skips /proc, /sys and /dev, visits a
 * directory once by canonical path, and skips any directory holding a .nomedia file. scanFile
 * starts from the existing media directories; searchPictureAndVideo then writes the albums and
 * videos its filter gathered into the database and may pick an album to back up.
 */
package com.fenvilin.smart.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * 搜索引擎
 * 
 */
public class SearchEngine {
	public static void scanFile(AutoFilter filter, Context context) {
		searchFile(findSdcardRootDirectory(context), filter);
	}

	// 解析扫描根路径，获得sdcard路径根目录
	public static Stack<File> findSdcardRootDirectory(Context context) {

		Stack<File> rootDirectoryStack = new Stack<File>();

		 List<File> list = new ArrayList<File>();
         // Only existing directories become roots; the stack pops them in reverse list order.
         for (String a : Util.getMediaDirectories(context)) {
                 File dir = new File(a);
                 if (dir.exists()) {
                         list.add(dir);
                 }
         }
         rootDirectoryStack.addAll(list);
		
		return rootDirectoryStack;

	}

	/**
	 * 搜索指定的根目录下的文件
	 * 
	 * @param filterDirectory
	 * @param filter
	 */
	public static void searchFile(List<String> filterDirectory, FileFilter filter) {
		Stack<File> stack = new Stack<File>();
		Set<String> set = new HashSet<String>();
		
		for(String path : filterDirectory){
			File filterFile = new File(path);
			if(filterFile.exists()){
				stack.add(filterFile);
			}
		}

		while (!stack.empty()) {
			File root = stack.pop();
			String path = root.getAbsolutePath();
			// System pseudo-filesystems are never walked.
			if (path.startsWith("/proc/") || path.startsWith("/sys/")
					|| path.startsWith("/dev/")) {
				continue;
			}

			String absolutePath = path;
			try {
				// Canonical paths make two routes to one directory, such as a link, count once,
				// which also stops link loops; if resolving fails the absolute path is used.
				absolutePath = root.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (set.contains(absolutePath)) {
				continue;
			}

			set.add(absolutePath);

			// A .nomedia marker excludes the directory and everything under it.
			File nomediaFile = new File(absolutePath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}
			try {

				File[] dirs = root.listFiles(filter);
				if (dirs != null) {
					for (File dir : dirs) {
						// listFiles returns only entries the filter accepted; of those, only
						// directories passing FileTool.shouldShowFile with a nonzero length are
						// descended into.
						if (dir.isDirectory() && FileTool.shouldShowFile(dir)
								&& dir.length() != 0) {
							stack.add(dir);
						}
					}
				}

			} catch (Exception e) {
			}

		}

	}
	/**
	 * Same checks as searchFile, but nothing is pushed, so only the given directories themselves
	 * are listed.
	 */
	public static void searchFileInCurrentDir(List<String> filterDirectory, FileFilter filter) {
		Stack<File> stack = new Stack<File>();
		Set<String> set = new HashSet<String>();
		
		for(String path : filterDirectory){
			File filterFile = new File(path);
			if(filterFile.exists()){
				stack.add(filterFile);
			}
		}

		while (!stack.empty()) {
			File root = stack.pop();
			String path = root.getAbsolutePath();
			if (path.startsWith("/proc/") || path.startsWith("/sys/")
					|| path.startsWith("/dev/")) {
				continue;
			}

			String absolutePath = path;
			try {
				absolutePath = root.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (set.contains(absolutePath)) {
				continue;
			}

			set.add(absolutePath);

			File nomediaFile = new File(absolutePath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}
			try {

				// the filter collects matching entries while listing
				root.listFiles(filter);

			} catch (Exception e) {
			}

		}

	}
	/**
	 * 搜索指定的根目录下的文件
	 * 
	 * @param sdcardRootDirectory
	 * @param filter
	 */
	public static void searchFile(Stack<File> sdcardRootDirectory,
			FileFilter filter) {

		// Uses the caller's stack directly, so it is empty when the walk ends.
		Stack<File> stack = sdcardRootDirectory;

		Set<String> set = new HashSet<String>();
		while (!stack.empty()) {
			File root = stack.pop();
			String path = root.getAbsolutePath();
			if (path.startsWith("/proc/") || path.startsWith("/sys/")
					|| path.startsWith("/dev/")) {
				continue;
			}
			String absolutePath = path;
			try {
				absolutePath = root.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (set.contains(absolutePath)) {
				continue;
			}
			// Here a directory is marked visited only if FileTool.shouldShowFile accepts it;
			// others can be listed again when reached another way.
			if (FileTool.shouldShowFile(root)) {
				set.add(absolutePath);
			}

			File nomediaFile = new File(absolutePath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}
			try {

				File[] dirs = root.listFiles(filter);
				if (dirs != null) {
					for (File dir : dirs) {
						if (dir.isDirectory() && FileTool.shouldShowFile(dir)
								&& dir.length() != 0) {
							stack.add(dir);
						}
					}
				}

			} catch (Exception e) {
			}

		}

	}
	public static void searchPictureAndVideo(Stack<File> stack) {
		 Log.i("currentTime1", TimeUtil.getCurrentTime());
	        AutoFilter filter = new AutoFilter(false, true, false, false, false);
		Set<String> set = new HashSet<String>();
		while (!stack.empty()) {
			File root = stack.pop();
			String path = root.getAbsolutePath();
			if (path.startsWith("/proc/") || path.startsWith("/sys/")
					|| path.startsWith("/dev/")) {
				continue;
			}
			String absolutePath = path;
			try {
				absolutePath = root.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (set.contains(absolutePath)) {
				continue;
			}
			if (FileTool.shouldShowFile(root)) {
				set.add(absolutePath);
			}

			File nomediaFile = new File(absolutePath + "/.nomedia");
			if (nomediaFile.exists()) {
				continue;
			}
			try {
				filter.setIsAcceptAlbum(true);
				File[] dirs = root.listFiles(filter);
				if (dirs != null) {
					for (File dir : dirs) {
						if (dir.isDirectory() && FileTool.shouldShowFile(dir)
								&& dir.length() != 0) {
							stack.add(dir);
						}
					}
				}

			} catch (Exception e) {
			}

		}
		// Runs after the walk, when the filter holds every album found. While the first-backup
		// flag is set, the first album named Camera or with 照片 in its name becomes the backup
		// album and clears the flag, so later matches are not saved; every album is stored as
		// photo.
		for (File file : filter.getAlbumList()) {
			if (DataCache.getInstance().getConfig().isFirstBackup())
				if ("Camera".equals(file.getName()) || file.getName().contains("照片")) {
					DataCache.getInstance().getConfig().saveNeedBackupAlbum(file.getPath());
					DataCache.getInstance().getConfig().saveIsFirstBackup(false);
				}
			Database.getInstance().addSearchFile(file.getPath(), "photo");
		}
		// Each collected video path is stored with the type video.
		for (File file : filter.getVideoList()) {
			Database.getInstance().addSearchFile(file.getPath(), "video");
		}
		 Log.i("currentTime2", TimeUtil.getCurrentTime());
	}

}
