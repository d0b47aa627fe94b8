/*
 * Metadata for uploading a file: its path, an offset, the file and block sizes, a block_md5, an
 * ondup choice and an is_thumb flag. All of these are strings, and unlike most request types here
 * the class does not extend RequestMessage. Nothing is parsed or validated, so callers must supply
 * formatted text; for example, a size of 4096 bytes is set as "4096".
 */
package com.fenvilin.smart.http.message;

public class UploadMetaRequest {

	private String path;
	private String offset;
	private String file_size;
	private String block_size;
	private String block_md5;
	private String ondup;
	private String is_thumb;
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getOffset() {
		return offset;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public String getFile_size() {
		return file_size;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}
	public String getBlock_size() {
		return block_size;
	}
	public void setBlock_size(String block_size) {
		this.block_size = block_size;
	}
	public String getOndup() {
		return ondup;
	}
	public void setOndup(String ondup) {
		this.ondup = ondup;
	}
	public String getBlock_md5() {
		return block_md5;
	}
	public void setBlock_md5(String block_md5) {
		this.block_md5 = block_md5;
	}
	public String getIs_thumb() {
		return is_thumb;
	}
	public void setIs_thumb(String is_thumb) {
		this.is_thumb = is_thumb;
	}
}
