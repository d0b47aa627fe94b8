/*
 * Mutable record for one download entry, either a single file or a directory task. Its size and
 * progress fields are strings, and its status and type are coded by the int constants below.
 * Per-directory counters track the outcomes of the directory's children. Both constructors give
 * each instance a fresh resource id and zero its transfer and retry counters. getDownloadPath is
 * the only method with logic: it joins the configured default download folder from the shared
 * DataCache with either the directory's last path segment or the file's save name.
 */
package com.fenvilin.smart.entity;

import com.fenvilin.smart.common.DataCache;

import java.io.File;
import java.util.UUID;

public class DownloadItem {
	/**
	 * Meant to hold one of the FILE_TYPE_* values, but setFileType stores any int without checking
	 * it.
	 */
	private int fileType;
	/**
	 * Meant to hold one of the STATUS_* values; setStatus stores any int, and the no-arg
	 * constructor leaves it at 0, which equals STATUS_UNKNOWN.
	 */
	private int status;
	private String path;
	private String key;
	private String filename;
	/**
	 * Size, offset and block size are kept as strings, so callers must parse them before doing any
	 * arithmetic.
	 */
	private String file_size;
	private String offset;
	private String block_size;
	private String download_id;
	private String local_path;
	private String beginDownloadDate;
	private String endDownloadDate;
	private String downloadURL;
	private String format;
	private String progress;
	private String downloadSaveName;
	private boolean checked;
	private int redowncount;
	/**
	 * When true, getDownloadPath builds the target from dirName instead of downloadSaveName.
	 */
	private boolean isDir;
	private String dirName;
	private String taskID;
	/**
	 * Per-directory child counters; they are separate plain ints, and nothing here makes them add
	 * up to DirTotalCount.
	 */
	private int DirTotalCount;
	private int DirCompleteCount;
	private int DirFailCount;
	private int DirPausecount;
	private int DirUploadingCount;
	private int isRemote;
	/**
	 * Set by each constructor to a random 32-character hex id; setResid can overwrite it.
	 */
	private String resid;
	private int file_to_cloud;// 0  转码中 1 转码完成 -1 转码失败状态 -2 缓冲
	private int can_download;// 0 不能下载 1 可以下载
	private int to_cloud_block;
	private int retrycount;
	private String download_ip;
	
	/**
	 * File type codes stored in fileType; 0 is also the value an unset int field takes.
	 */
	public final static int FILE_TYPE_UNKNOWN = 0;
	public final static int FILE_TYPE_PHOTO = 1;
	public final static int FILE_TYPE_MUSIC = 2;
	public final static int FILE_TYPE_VIDEO = 3;
	public final static int FILE_TYPE_FILE = 4;

	/**
	 * Status codes stored in status; 0 is also what an unset status reads as.
	 */
	public final static int STATUS_UNKNOWN = 0;
	public final static int STATUS_DOWNLOADING = 1;
	public final static int STATUS_DOWNLOAD_WAITING = 2;
	public final static int STATUS_PAUSE = 3;
	public final static int STATUS_FAIL = 4;
	public final static int STATUS_COMPLETE = 5;

	/**
	 * Fills resid from a random UUID with its four hyphens removed, taking 36 characters down to
	 * 32. It sets the flag and counter fields to 0, which Java already gives int fields, so these
	 * assignments match the defaults.
	 */
	public DownloadItem() {
		this.resid = UUID.randomUUID().toString().replaceAll("-", "");
		this.can_download = 0;
		this.file_to_cloud=0;
		this.to_cloud_block=0;
		this.redowncount=0;
		this.retrycount=0;
	}

	/**
	 * Same setup as the no-arg constructor, plus type and status. It does not assign file_to_cloud
	 * and to_cloud_block, so they keep their default 0, the same result as the no-arg form.
	 */
	public DownloadItem(int fileType, int status) {
		this.fileType = fileType;
		this.status = status;
		this.resid = UUID.randomUUID().toString().replaceAll("-", "");
		this.can_download = 0;
		this.redowncount=0;
		this.retrycount=0;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getBlock_size() {
		return block_size;
	}

	public void setBlock_size(String block_size) {
		this.block_size = block_size;
	}

	public String getDownload_id() {
		return download_id;
	}

	public void setDownload_id(String download_id) {
		this.download_id = download_id;
	}

	public String getLocal_path() {
		return local_path;
	}

	public void setLocal_path(String local_path) {
		this.local_path = local_path;
	}

	public String getBeginDownloadDate() {
		return beginDownloadDate;
	}

	public void setBeginDownloadDate(String beginDownloadDate) {
		this.beginDownloadDate = beginDownloadDate;
	}

	public String getEndDownloadDate() {
		return endDownloadDate;
	}

	public void setEndDownloadDate(String endDownloadDate) {
		this.endDownloadDate = endDownloadDate;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getRedowncount() {
		return redowncount;
	}

	public void setRedowncount(int redowncount) {
		this.redowncount = redowncount;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public boolean isDir() {
		return isDir;
	}

	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public int getDirTotalCount() {
		return DirTotalCount;
	}

	public void setDirTotalCount(int dirTotalCount) {
		DirTotalCount = dirTotalCount;
	}

	public int getDirCompleteCount() {
		return DirCompleteCount;
	}

	public void setDirCompleteCount(int dirCompleteCount) {
		DirCompleteCount = dirCompleteCount;
	}

	public int getDirFailCount() {
		return DirFailCount;
	}

	public void setDirFailCount(int dirFailCount) {
		DirFailCount = dirFailCount;
	}

	public int getDirPausecount() {
		return DirPausecount;
	}

	public void setDirPausecount(int dirPausecount) {
		DirPausecount = dirPausecount;
	}

	public int getDirUploadingCount() {
		return DirUploadingCount;
	}

	public void setDirUploadingCount(int dirUploadingCount) {
		DirUploadingCount = dirUploadingCount;
	}

	public int getIsRemote() {
		return isRemote;
	}

	public void setIsRemote(int isRemote) {
		this.isRemote = isRemote;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public int getFile_to_cloud() {
		return file_to_cloud;
	}

	public void setFile_to_cloud(int file_to_cloud) {
		this.file_to_cloud = file_to_cloud;
	}

	public int getCan_download() {
		return can_download;
	}

	public void setCan_download(int can_download) {
		this.can_download = can_download;
	}

	public int getTo_cloud_block() {
		return to_cloud_block;
	}

	public void setTo_cloud_block(int to_cloud_block) {
		this.to_cloud_block = to_cloud_block;
	}

	public int getRetrycount() {
		return retrycount;
	}

	public void setRetrycount(int retrycount) {
		this.retrycount = retrycount;
	}
	
	/**
	 * Returns the local target path: the configured default download path plus the platform
	 * separator, followed by either the last segment of dirName for a directory or
	 * downloadSaveName for a file.
	 */
	public String getDownloadPath(){
		String yesterDayEndTime="";
		String downloadPath=DataCache.getInstance().getConfig()
				.getDefaultDownloadPath()
				+ File.separator;
		// For directories, dirName must be non-null here or lastIndexOf throws; only '/' counts as
		// a separator, whatever the platform.
		if(isDir()){
			int index = getDirName().lastIndexOf("/");
			// With no '/' in dirName the result is just the base folder and its trailing
			// separator, e.g. dirName "photos" gives base + separator, not base + separator +
			// "photos".
			if(index==-1){
				yesterDayEndTime=downloadPath;
			}else{
				// Takes the text after the last '/', e.g. "a/b/photos" gives base + separator +
				// "photos"; a trailing slash, as in "a/b/", leaves an empty segment and the same
				// result as the no-slash case.
				yesterDayEndTime=downloadPath+getDirName().substring(index+1);
			}
			
		}else{
			// If downloadSaveName was never set, string concatenation appends the text "null".
			yesterDayEndTime=downloadPath+getDownloadSaveName();
		}
		return yesterDayEndTime;
	}

	public String getDownloadSaveName() {
		return downloadSaveName;
	}

	public void setDownloadSaveName(String downloadSaveName) {
		this.downloadSaveName = downloadSaveName;
	}

	public String getDownload_ip() {
		return download_ip;
	}

	public void setDownload_ip(String download_ip) {
		this.download_ip = download_ip;
	}
	
}
