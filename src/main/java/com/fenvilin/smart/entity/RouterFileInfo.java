/*
 * One entry of a router folder listing. isdir, size and file_number are text too, so callers must
 * parse them. There are only getters, so the fields are set directly.
 */
package com.fenvilin.smart.entity;

public class RouterFileInfo {
	private String path;
	private String ctime;
	private String mtime;
	private String isdir;
	private String file_number;
	private String size;

	public String getPath() {
		return path;
	}

	public String getCtime() {
		return ctime;
	}

	public String getMtime() {
		return mtime;
	}

	public String getIsdir() {
		return isdir;
	}

	public String getFile_number() {
		return file_number;
	}

	public String getSize() {
		return size;
	}
}
