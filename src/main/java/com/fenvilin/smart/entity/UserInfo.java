/*
 * Holds one user's account and password, session token and TTL, and the linked router's mac, name,
 * online state and secret key. It also holds logout, admin and logined flags. The constructor sets
 * only logined; every other field starts as null, 0 or false until its setter runs.
 */
package com.fenvilin.smart.entity;

public class UserInfo {
	private String account;
	private String password;
	private long loginTime;
	private String lastLoginDevice;
	private String sysEntry;
	private String deviceid;
	private String portrait_id;
	private String token;
	private long TTL;
	private String router_mac;
	/**
	 * route_name and route_online have setters but no getters, so values written here cannot be
	 * read back through this class.
	 */
	private String route_name;
	private String route_online;
	private String secret_key;
	private String nickName;
	/**
	 * logout and logined are independent. Setting logout through setLogout leaves isLogined
	 * returning whatever it did before.
	 */
	private boolean logout;
	private boolean admin;
	private boolean logined;

	/**
	 * logined is true for a user built from a successful login reply. TTL is in seconds and long,
	 * so getTTL()*1000 does not overflow.
	 */
	public UserInfo(boolean logined) {
		this.logined = logined;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public String getLastLoginDevice() {
		return lastLoginDevice;
	}

	public void setLastLoginDevice(String lastLoginDevice) {
		this.lastLoginDevice = lastLoginDevice;
	}

	public String getSysEntry() {
		return sysEntry;
	}

	public void setSysEntry(String sysEntry) {
		this.sysEntry = sysEntry;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getPortrait_id() {
		return portrait_id;
	}

	public void setPortrait_id(String portrait_id) {
		this.portrait_id = portrait_id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns TTL unchanged. Because it is in seconds, multiply it by 1000 before comparing it
	 * with System.currentTimeMillis().
	 */
	public long getTTL() {
		return TTL;
	}

	public void setTTL(long TTL) {
		this.TTL = TTL;
	}

	public String getRouter_mac() {
		return router_mac;
	}

	public void setRouter_mac(String router_mac) {
		this.router_mac = router_mac;
	}

	public void setRoute_name(String route_name) {
		this.route_name = route_name;
	}

	public void setRoute_online(String route_online) {
		this.route_online = route_online;
	}

	public String getSecret_key() {
		return secret_key;
	}

	public void setSecret_key(String secret_key) {
		this.secret_key = secret_key;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isLogined() {
		return logined;
	}

	public void setLogined(boolean logined) {
		this.logined = logined;
	}
}
