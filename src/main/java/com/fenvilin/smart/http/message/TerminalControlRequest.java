/*
 * Request message describing controls for one terminal, keyed by its mac: upload and download
 * limits, four can_ permission flags, a name and an enable flag. Every value is a string, so
 * limits and flags are passed as text and nothing here parses or checks them. Unset fields stay
 * null and are not defaulted.
 */
package com.fenvilin.smart.http.message;

public class TerminalControlRequest extends RequestMessage {

	private String	mac;
	/**
	 * The limits are strings too, so a limit of 512 is set as "512"; no unit is fixed here.
	 */
	private String	limit_upload;
	private String	limit_download;
	private String	can_internet;
	private String	can_manage;
	private String	can_store_public;
	private String	can_store_private;
	private String  name;
	private String  enable;
	
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getLimit_upload() {
		return limit_upload;
	}
	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}
	public String getLimit_download() {
		return limit_download;
	}
	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}
	public String getCan_internet() {
		return can_internet;
	}
	public void setCan_internet(String can_internet) {
		this.can_internet = can_internet;
	}
	public String getCan_manage() {
		return can_manage;
	}
	public void setCan_manage(String can_manage) {
		this.can_manage = can_manage;
	}
	public String getCan_store_public() {
		return can_store_public;
	}
	public void setCan_store_public(String can_store_public) {
		this.can_store_public = can_store_public;
	}
	public String getCan_store_private() {
		return can_store_private;
	}
	public void setCan_store_private(String can_store_private) {
		this.can_store_private = can_store_private;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEnable() {
		return enable;
	}
	public void setEnable(String enable) {
		this.enable = enable;
	}
}
