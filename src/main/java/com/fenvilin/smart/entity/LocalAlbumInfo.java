/*
 * Describes one local album folder by its name and path. Its children are held both as a path
 * array and as a File list, alongside a count and a check flag.
 */
package com.fenvilin.smart.entity;

import java.io.File;
import java.util.List;

public class LocalAlbumInfo {
	private String albumName;
	private String path;
	/**
	 * count is stored on its own and is not derived from childPath or childList. Whoever fills
	 * these must keep the three in step.
	 */
	private int count;
	private String[] childPath;
	private List<File> childList;
	private boolean check;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String[] getChildPath() {
		return childPath;
	}

	public void setChildPath(String[] childPath) {
		this.childPath = childPath;
	}

	public List<File> getChildList() {
		return childList;
	}

	public void setChildList(List<File> childList) {
		this.childList = childList;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
