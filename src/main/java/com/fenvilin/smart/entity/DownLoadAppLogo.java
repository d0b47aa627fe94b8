/*
 * Mutable holder for one File reference, read and replaced through a single getter and setter
 * pair.
 */
package com.fenvilin.smart.entity;

import java.io.File;

public class DownLoadAppLogo {
	private File mFilet;

	public File getmFilet() {
		return mFilet;
	}

	public void setmFilet(File mFilet) {
		this.mFilet = mFilet;
	}

}
