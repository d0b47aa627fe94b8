package com.fenvilin.smart.entity;

/**
 * Holds two string values, NewFile and NewFolder, with a getter and setter each; the setters
 * assign the capitalised fields directly.
 */
public class FileRight {
	private String NewFile;
	private String NewFolder;

	public String getNewFile() {
		return NewFile;
	}

	public void setNewFile(String newFile) {
		NewFile = newFile;
	}

	public String getNewFolder() {
		return NewFolder;
	}

	public void setNewFolder(String newFolder) {
		NewFolder = newFolder;
	}

}
