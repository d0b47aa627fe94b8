/*
 * Carries one installable app's record: ids, name and versions, flag-like settings, speed limits,
 * resource figures, developer text and dates. Every field is a String, so the caller must parse
 * any number or flag, and null means the value was never set. Most fields have a getter and a
 * setter. app_version, memory and thread have getters only.
 */
package com.fenvilin.smart.entity;

public class AppInfo {
	private String app_id;
	private String name;
	private String version;
	/**
	 * This is separate from version. It has no setter, so it stays null unless something writes
	 * the field directly, for example through reflection.
	 */
	private String app_version;
	private String app_download_uid;
	/**
	 * autoinstall through can_uninstall read like flags but are stored as text. A check must
	 * compare strings, and a missing value reads as null, not false.
	 */
	private String autoinstall;
	private String can_limit;
	private String can_stop;
	private String can_uninstall;
	private String cpu;
	/**
	 * Like app_version, memory has a getter only, so no method here can set it.
	 */
	private String memory;
	private String description;
	private String developer;
	/**
	 * Speeds and limits are kept as text and are never converted here. Code that compares them
	 * must parse them first.
	 */
	private String download_speed;
	private String upload_speed;
	private String has_android_client;
	private String has_wan;
	/**
	 * isNew and isUninstall are Strings, so their getters are getIsNew and getIsUninstall rather
	 * than boolean-style is-methods.
	 */
	private String isNew;
	private String isUninstall;
	private String is_user_ipk;
	private String level;
	private String limit_download;
	private String limit_upload;
	private String logo_uid;
	private String package_name;
	/**
	 * publish_date and run_time are unparsed text. TimeUtil.dateToMs can turn a value in
	 * "yyyy-MM-dd HH:mm:ss" form into milliseconds.
	 */
	private String publish_date;
	private String run_time;
	private String running;
	private String size;
	private String summary;
	/**
	 * thread has a getter but no setter, so it stays null unless it is set directly.
	 */
	private String thread;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApp_version() {
		return app_version;
	}

	public String getApp_download_uid() {
		return app_download_uid;
	}

	public void setApp_download_uid(String app_download_uid) {
		this.app_download_uid = app_download_uid;
	}

	public String getAutoinstall() {
		return autoinstall;
	}

	public void setAutoinstall(String autoinstall) {
		this.autoinstall = autoinstall;
	}

	public String getCan_limit() {
		return can_limit;
	}

	public void setCan_limit(String can_limit) {
		this.can_limit = can_limit;
	}

	public String getCan_stop() {
		return can_stop;
	}

	public void setCan_stop(String can_stop) {
		this.can_stop = can_stop;
	}

	public String getCan_uninstall() {
		return can_uninstall;
	}

	public void setCan_uninstall(String can_uninstall) {
		this.can_uninstall = can_uninstall;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMemory() {
		return memory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeveloper() {
		return developer;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public String getDownload_speed() {
		return download_speed;
	}

	public void setDownload_speed(String download_speed) {
		this.download_speed = download_speed;
	}

	public String getUpload_speed() {
		return upload_speed;
	}

	public void setUpload_speed(String upload_speed) {
		this.upload_speed = upload_speed;
	}

	public String getHas_android_client() {
		return has_android_client;
	}

	public void setHas_android_client(String has_android_client) {
		this.has_android_client = has_android_client;
	}

	public String getHas_wan() {
		return has_wan;
	}

	public void setHas_wan(String has_wan) {
		this.has_wan = has_wan;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsUninstall() {
		return isUninstall;
	}

	public void setIsUninstall(String isUninstall) {
		this.isUninstall = isUninstall;
	}

	public String getIs_user_ipk() {
		return is_user_ipk;
	}

	public void setIs_user_ipk(String is_user_ipk) {
		this.is_user_ipk = is_user_ipk;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLimit_download() {
		return limit_download;
	}

	public void setLimit_download(String limit_download) {
		this.limit_download = limit_download;
	}

	public String getLimit_upload() {
		return limit_upload;
	}

	public void setLimit_upload(String limit_upload) {
		this.limit_upload = limit_upload;
	}

	public String getLogo_uid() {
		return logo_uid;
	}

	public void setLogo_uid(String logo_uid) {
		this.logo_uid = logo_uid;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getRun_time() {
		return run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
	}

	public String getRunning() {
		return running;
	}

	public void setRunning(String running) {
		this.running = running;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getThread() {
		return thread;
	}
}
