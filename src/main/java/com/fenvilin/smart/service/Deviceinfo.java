package com.fenvilin.smart.service;

public class Deviceinfo {
	/**
	 * 1000 * 6 gives 6000 milliseconds.
	 */
	public static final int DEVICE_FIND_TIME = 1000 * 6;
	/**
	 * 1000 * 2 gives 2000 milliseconds.
	 */
	public static final int DEVICE_IS_NULL = 1000 * 2;
	
	private String Name;
	private String SysEntry;
	private String LocalHostIP;
	private String MacAddress;
	private long DiscoveryTime;
	private String file_entry;
	private String has_config;
	private String router_name;
	private String old_version;
	private String new_version;
	private String has_wan = "1";
	private String terminal_mac;
	private String router_id;
	
	public String getName() {
		return Name;
	}
	
	public void setName(String name) {
		Name = name;
	}
	
	public String getSysEntry() {
		return "http://" + SysEntry;
	}
	
	public void setSysEntry(String sysEntry) {
		SysEntry = sysEntry;
	}
	
	public String getLocalHostIP() {
		return LocalHostIP;
	}
	
	public void setLocalHostIP(String localHostIP) {
		LocalHostIP = localHostIP;
	}
	
	public long getDiscoveryTime() {
		return DiscoveryTime;
	}
	
	public void setDiscoveryTime(long discoveryTime) {
		DiscoveryTime = discoveryTime;
	}
	
	public String getMacAddress() {
		return MacAddress;
	}
	
	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public String getFile_entry() {
		return "http://" + file_entry;
	}

	public void setFile_entry(String file_entry) {
		this.file_entry = file_entry;
	}

	public String getHas_config() {
		return has_config;
	}

	public void setHas_config(String has_config) {
		this.has_config = has_config;
	}

	public String getRouter_name() {
		return router_name;
	}

	public void setRouter_name(String router_name) {
		this.router_name = router_name;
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

	public String getTerminal_mac() {
		return terminal_mac;
	}

	public void setTerminal_mac(String terminal_mac) {
		this.terminal_mac = terminal_mac;
	}

	public String getRouter_id() {
		return router_id;
	}

	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}

	public String getHas_wan() {
		return has_wan;
	}

	public void setHas_wan(String has_wan) {
		this.has_wan = has_wan;
	}
}
