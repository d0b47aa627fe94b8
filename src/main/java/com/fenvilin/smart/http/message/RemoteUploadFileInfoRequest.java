/*
 * Describes one upload as a RequestMessage: the target path, resid, block_size, file_size, and the
 * ondup and is_thumb options. Every value, sizes and flags included, is a String that this class
 * neither parses nor range-checks, so a size such as 1048576 travels as its text form.
 */
package com.fenvilin.smart.http.message;

public class RemoteUploadFileInfoRequest extends RequestMessage {
	private String path;
	private String resid;
	private String block_size;
	private String file_size;
	private String ondup;
	private String is_thumb;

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

	public String getBlock_size() {
		return block_size;
	}

	public void setBlock_size(String block_size) {
		this.block_size = block_size;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getOndup() {
		return ondup;
	}

	public void setOndup(String ondup) {
		this.ondup = ondup;
	}

	public String getIs_thumb() {
		return is_thumb;
	}

	public void setIs_thumb(String is_thumb) {
		this.is_thumb = is_thumb;
	}
}
