/*
 * Plain public-field record pairing a directory path with its task id and offset, all as strings.
 */
package com.fenvilin.smart.entity;

public class DirDownloadItem {
	public String dir_path;
	public String task_id;

	public String offset;

}
