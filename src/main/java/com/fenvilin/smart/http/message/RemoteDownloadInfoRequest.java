/*
 * A RequestMessage subtype naming one resource by resid, plus a path and a block_size. All three
 * are kept as strings, and block_size is neither parsed nor checked here.
 */
package com.fenvilin.smart.http.message;

public class RemoteDownloadInfoRequest extends RequestMessage {
	private String resid;
	private String path;
	private String block_size;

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
}
