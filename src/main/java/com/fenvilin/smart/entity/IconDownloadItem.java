/*
 * Describes one icon fetch by its source url, icon name and local downloadPath, plus an account
 * and portraitID carried with it. All five are plain mutable strings, and nothing here checks or
 * links them.
 */
package com.fenvilin.smart.entity;

public class IconDownloadItem {
	private String url;
	private String iconName;
	private String downloadPath;
	private String account;
	private String portraitID;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPortraitID() {
		return portraitID;
	}

	public void setPortraitID(String portraitID) {
		this.portraitID = portraitID;
	}
}
