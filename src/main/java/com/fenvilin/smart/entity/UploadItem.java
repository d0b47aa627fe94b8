/*
 * Holds the state of one upload task, either a file or a folder. That state covers ids (resid,
 * taskID), source and target paths, size and progress as text, an int status, int relay flags, and
 * per-state child counts for folders. The fields are plain mutable state behind getters and
 * setters. Only the constructors do any work, giving each new item a 32-character hex resid.
 */
package com.fenvilin.smart.entity;

import java.util.UUID;

public class UploadItem {
	/**
	 * Both constructors set resid. setResid replaces it outright and accepts any string without a
	 * format check.
	 */
	private String resid;
	private String path;
	private String filename;
	private String format;
	/**
	 * file_size and progress are text. Parse them before comparing or adding them, and expect null
	 * on a new item.
	 */
	private String file_size;
	private String progress;
	/**
	 * status and fileType are plain ints. They are 0 after the no-arg constructor and hold the
	 * caller's values after the two-arg one.
	 */
	private int status;
	private String beginUploadDate;
	private String endUploadDate;
	private String createTime;
	private String uploadURL;
	private String uploadSaveName;
	private int fileType;
	private String targetFolder;
	private String targetPath;
	private String taskID;
	private String dirName;
	/**
	 * can_upload through isRemote are int flags rather than booleans. Each starts at 0 and changes
	 * only through its setter.
	 */
	private int can_upload;
	private int file_to_router;
	private int to_router_block;
	private int isAlbumPath;
	private int isRemote;
	private String mac;
	private String upload_IP;
	/**
	 * Starts at 0. Nothing in this class increments it, so counting retries is up to the caller
	 * through setReupload_count.
	 */
	private int reupload_count;
	/**
	 * Per-state child counts for a folder item. Each is set on its own, and nothing here keeps
	 * complete, fail, pause and uploading summing to dirTotalCount.
	 */
	private int dirCompleteCount;
	private int dirFailCount;
	private int dirPausecount;
	private int dirTotalCount;
	private int dirUploadingCount;
	/**
	 * checked and dir both start false, whichever constructor is used.
	 */
	private boolean checked;
	private boolean dir;

	/**
	 * Like DownloadItem, each new item gets its own resid: a random UUID without dashes.
	 */
	public UploadItem() {
		// For example, "123e4567-e89b-12d3-a456-426614174000" becomes
		// "123e4567e89b12d3a456426614174000", which is 32 hex characters. replaceAll treats "-" as
		// a regex, and here it matches only the literal dash.
		this.resid = UUID.randomUUID().toString().replaceAll("-", "");
	}

	public UploadItem(int fileType, int status) {
		this.fileType = fileType;
		this.status = status;
		// This constructor does not call this(), so the resid line is repeated. Any change to how
		// resids are made has to be copied into both constructors.
		this.resid = UUID.randomUUID().toString().replaceAll("-", "");
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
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

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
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

	public String getBeginUploadDate() {
		return beginUploadDate;
	}

	public void setBeginUploadDate(String beginUploadDate) {
		this.beginUploadDate = beginUploadDate;
	}

	public String getEndUploadDate() {
		return endUploadDate;
	}

	public void setEndUploadDate(String endUploadDate) {
		this.endUploadDate = endUploadDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUploadURL() {
		return uploadURL;
	}

	public void setUploadURL(String uploadURL) {
		this.uploadURL = uploadURL;
	}

	public String getUploadSaveName() {
		return uploadSaveName;
	}

	public void setUploadSaveName(String uploadSaveName) {
		this.uploadSaveName = uploadSaveName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public int getCan_upload() {
		return can_upload;
	}

	public void setCan_upload(int can_upload) {
		this.can_upload = can_upload;
	}

	public int getFile_to_router() {
		return file_to_router;
	}

	public void setFile_to_router(int file_to_router) {
		this.file_to_router = file_to_router;
	}

	public int getTo_router_block() {
		return to_router_block;
	}

	public void setTo_router_block(int to_router_block) {
		this.to_router_block = to_router_block;
	}

	public int getIsAlbumPath() {
		return isAlbumPath;
	}

	public void setIsAlbumPath(int isAlbumPath) {
		this.isAlbumPath = isAlbumPath;
	}

	public int getIsRemote() {
		return isRemote;
	}

	public void setIsRemote(int isRemote) {
		this.isRemote = isRemote;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUpload_IP() {
		return upload_IP;
	}

	public void setUpload_IP(String upload_IP) {
		this.upload_IP = upload_IP;
	}

	public int getReupload_count() {
		return reupload_count;
	}

	public void setReupload_count(int reupload_count) {
		this.reupload_count = reupload_count;
	}

	public int getDirCompleteCount() {
		return dirCompleteCount;
	}

	public void setDirCompleteCount(int dirCompleteCount) {
		this.dirCompleteCount = dirCompleteCount;
	}

	public int getDirFailCount() {
		return dirFailCount;
	}

	public void setDirFailCount(int dirFailCount) {
		this.dirFailCount = dirFailCount;
	}

	public int getDirPausecount() {
		return dirPausecount;
	}

	public void setDirPausecount(int dirPausecount) {
		this.dirPausecount = dirPausecount;
	}

	public int getDirTotalCount() {
		return dirTotalCount;
	}

	public void setDirTotalCount(int dirTotalCount) {
		this.dirTotalCount = dirTotalCount;
	}

	public int getDirUploadingCount() {
		return dirUploadingCount;
	}

	public void setDirUploadingCount(int dirUploadingCount) {
		this.dirUploadingCount = dirUploadingCount;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}
}
