/*
 * Wraps one path for FileManager.Delete's list. It has a setter but no getter.
 */
package com.fenvilin.smart.entity;

public class Path {
	private String path;

	public void setPath(String path) {
		this.path = path;
	}
}
