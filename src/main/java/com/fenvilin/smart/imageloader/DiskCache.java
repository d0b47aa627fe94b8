/*
 * Keeps downloaded files in the cache directory supplied by DataCache's config and returns either
 * a local path or null. Lookups build a file name from a prefix or a user id plus the name taken
 * from a path, then check whether that file exists on disk. loadRemoteImage reuses a cached copy
 * and downloads through FileDownloader with the current user's token only when no copy exists.
 */
package com.fenvilin.smart.imageloader;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.common.FileDownloader;
import com.fenvilin.smart.common.FileTool;

import java.io.File;

public class DiskCache
{
	private String loadRemoteFile(String download_url, String path, String filename, int userid)
	{
		String token = DataCache.getInstance().getUserInfo().getToken();
		int statusCode = -1;
		int tryTimes = 0;
		// There are at most two attempts, and the loop stops at the first status other than -1.
		// For example, -1 followed by 200 returns the path after the second call, while -1 twice
		// gives null.
		while (tryTimes < 2 && statusCode == -1) {
			statusCode = FileDownloader.download(null, download_url, "", token,  filename, userid, path,0L);
			tryTimes++;
		}
		if (statusCode != -1) {
			return path + File.separator + filename;
		} 
		return null; 
	}
	
	public String getDownloadFileName(String path, String prefix)
	{
		String name = FileTool.getNameFromFilepath(path);
		return prefix + name;
	}
	
	public String downloadFileExist(String path, String prefix)
	{
		String name = FileTool.getNameFromFilepath(path);
		String fileName = prefix + name;
		String operaPath = DataCache.getInstance().getConfig().getCachePath() + File.separator + fileName;
		File file = new File(operaPath);
		if (file.exists()) {
			return operaPath;
		} 
		return null;
	}
	
	/**
	 * filename 为缓存目录下的文件名，不是完整路径
	 */
	public String downloadFileExist(String filename)
	{
		String operaPath = DataCache.getInstance().getConfig().getCachePath() + File.separator + filename;
		File file = new File(operaPath);
		if (file.exists()) {
			return operaPath;
		} 
		return null;
	}
	
	public String loadRemoteImage(String download_url, int user_id, String remote_path)
	{
		String name = FileTool.getNameFromFilepath(remote_path);
		// The user id is prefixed to the cache name, so different users never share an entry. For
		// example, user 7 and name b.jpg give 7_b.jpg.
		String Name = String.valueOf(user_id) + "_" + name;
		String path = DataCache.getInstance().getConfig().getCachePath();
		String filePath = path + File.separator + Name;
		File file = new File(filePath);
		// An existing file is returned as it is, with no check of its size or age.
		if (file.exists()) {
			return filePath;
		} 
			
		return loadRemoteFile(download_url, path, Name, user_id); 
	}
 
}
