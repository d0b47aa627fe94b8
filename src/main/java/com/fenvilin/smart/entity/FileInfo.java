package com.fenvilin.smart.entity;

/**
 * Public-field record of one file or directory entry: name, path, size, timestamps as longs,
 * permission and selection flags, and database and task ids.
 */
public class FileInfo {
	public String fileName;
	public String filePath;
	public long fileSize;
	public long ModifiedDate;
	public boolean IsDir;
	public boolean Selected;
	public boolean canRead;
	public boolean canWrite;
	public boolean isHidden;
	public String fileURL;
	public int Count;
	public long CreatefileDate;
	public String dir_name;
	public String suffix_name;
	public long dbId;
	public String task_id;

}
