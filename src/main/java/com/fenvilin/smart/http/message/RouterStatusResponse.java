/*
 * Extends ResponseMessage with a router status snapshot: terminal count, speeds, storage and
 * version state, WAN and network status, name, 24g and 5g password flags, uptime, configuration,
 * hardware ids, platform details, and sleep and LED state. Each value is a String with a plain
 * getter and setter, so no field is parsed or derived from another, and unset fields stay null.
 */
package com.fenvilin.smart.http.message;

public class RouterStatusResponse extends ResponseMessage {
	private String connect_terminal;
	private String download_speed;
	private String upload_speed;
	private String store_status;
	/**
	 * new_version and old_version are stored side by side but never compared here, so telling
	 * whether they differ is left to whoever reads both.
	 */
	private String new_version;
	private String old_version;
	private String wan_link;
	private String network_status;
	private String name;
	/**
	 * The password and config flags are strings rather than booleans, and this class defines none
	 * of the values they may take.
	 */
	private String password_24g_flag;
	private String password_5g_flag;
	private String run_time;
	private String has_config;
	/**
	 * mac and usb_id are not format-checked; any text, an empty string included, is kept as given.
	 */
	private String mac;
	private String usb_id;
	private String platform_version;
	private String platform_language;
	/**
	 * sleep_status and led_status are plain strings like the rest, and nothing here maps them to
	 * states.
	 */
	private String sleep_status;
	private String led_status;

	/**
	 * The accessors come in a different order from the fields, but each pair still maps to the
	 * same underscored property name; for example, getSleep_status maps to sleep_status.
	 */
	public String getSleep_status() {
		return sleep_status;
	}

	public void setSleep_status(String sleep_status) {
		this.sleep_status = sleep_status;
	}

	public String getRun_time() {
		return run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
	}

	public String getPassword_24g_flag() {
		return password_24g_flag;
	}

	public void setPassword_24g_flag(String password_24g_flag) {
		this.password_24g_flag = password_24g_flag;
	}

	public String getPassword_5g_flag() {
		return password_5g_flag;
	}

	public void setPassword_5g_flag(String password_5g_flag) {
		this.password_5g_flag = password_5g_flag;
	}

	public String getNetwork_status() {
		return network_status;
	}

	public void setNetwork_status(String network_status) {
		this.network_status = network_status;
	}

	public String getWan_link() {
		return wan_link;
	}

	public void setWan_link(String wan_link) {
		this.wan_link = wan_link;
	}

	public String getOld_version() {
		return old_version;
	}

	public void setOld_version(String old_version) {
		this.old_version = old_version;
	}

	public String getNew_version() {
		return new_version;
	}

	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}

	public String getStore_status() {
		return store_status;
	}

	public void setStore_status(String store_status) {
		this.store_status = store_status;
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

	public String getConnect_terminal() {
		return connect_terminal;
	}

	public void setConnect_terminal(String connect_terminal) {
		this.connect_terminal = connect_terminal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHas_config() {
		return has_config;
	}

	public void setHas_config(String has_config) {
		this.has_config = has_config;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getUsb_id() {
		return usb_id;
	}

	public void setUsb_id(String usb_id) {
		this.usb_id = usb_id;
	}

	public String getPlatform_version() {
		return platform_version;
	}

	public void setPlatform_version(String platform_version) {
		this.platform_version = platform_version;
	}

	public String getPlatform_language() {
		return platform_language;
	}

	public void setPlatform_language(String platform_language) {
		this.platform_language = platform_language;
	}

	public String getLed_status() {
		return led_status;
	}

	public void setLed_status(String led_status) {
		this.led_status = led_status;
	}
}
