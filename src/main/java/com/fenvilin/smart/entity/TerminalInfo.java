/*
 * Mutable record of one device connected to the router: name, connection time, traffic, current
 * speeds, type, vendor, OS, addresses, access rights, speed limits, signal strength, logo path and
 * priority. Nearly every value, including the yes/no ones, is a String, so callers must parse or
 * compare text themselves. isVisiable is the only boolean.
 */
package com.fenvilin.smart.entity;

public class TerminalInfo {
	private String name;
	/**
	 * time and both speeds start at "0"; the other strings stay null until set, so callers reading
	 * them must handle null.
	 */
	private String time="0";  // 连接了多实践
	private String transfer;   // 消耗总流量
	private String upload_speed="0";//上传速度
	private String download_speed="0"; // 下载速度
	private String ttype;		 // 类型
	private String company;  //公司
	private String osype; //操作系统
	private String ip;	//ip
	private String mac;
	/**
	 * can_internet, limit_enable and the two storage permissions are strings, not booleans, and
	 * their setters accept any text without checking it.
	 */
	private String can_internet;	// 能否上外网
	private String ctype;
	/**
	 * The limit values are stored apart from limit_enable; setting one does not change the other.
	 */
	private String limit_upload;   //限制上传速度
	private String limit_download;  //限制下载速度
	private String can_store_public; //是否允许公共硬盘
	private String can_store_private; //是否允许私人硬盘
	/**
	 * The only boolean field; its accessors are isVisiable and setVisiable, following the field
	 * name as spelled.
	 */
	private boolean isVisiable;   //是否绘制可视化
	private String signal_value; // 信号值
	private String logo_path; // 设备图片
	private String limit_enable;// 是否限速
	private String priority;// 上网优先级
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTransfer() {
		return transfer;
	}
	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}
	public String getUpload_speed() {
		return upload_speed;
	}
	public void setUpload_speed(String upload_speed) {
		this.upload_speed = upload_speed;
	}
	public String getDownload_speed() {
		return download_speed;
	}
	public void setDownload_speed(String download_speed) {
		this.download_speed = download_speed;
	}
	public String getTtype() {
		return ttype;
	}
	public void setTtype(String ttype) {
		this.ttype = ttype;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getOsype() {
		return osype;
	}
	public void setOsype(String osype) {
		this.osype = osype;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getCan_internet() {
		return can_internet;
	}
	public void setCan_internet(String can_internet) {
		this.can_internet = can_internet;
	}
	public boolean isVisiable() {
		return isVisiable;
	}
	public void setVisiable(boolean isVisiable) {
		this.isVisiable = isVisiable;
	}
	public String getCtype() {
		return ctype;
	}
	public void setCtype(String ctype) {
		this.ctype = ctype;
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
	public String getSignal_value() {
		return signal_value;
	}
	public void setSignal_value(String signal_value) {
		this.signal_value = signal_value;
	}
	public String getLogo_path() {
		return logo_path;
	}
	public void setLogo_path(String logo_path) {
		this.logo_path = logo_path;
	}
	public String getLimit_enable() {
		return limit_enable;
	}
	public void setLimit_enable(String limit_enable) {
		this.limit_enable = limit_enable;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	
}
