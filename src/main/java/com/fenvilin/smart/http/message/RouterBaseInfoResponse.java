/*
 * Extends ResponseMessage with a flat set of router details: model, version, storage, uptime,
 * traffic totals and speeds, addresses and presence flags. Every field is a String with a matching
 * getter and setter and nothing else, so the class does no parsing, defaulting or checking, and
 * unset fields stay null.
 */
package com.fenvilin.smart.http.message;

public class RouterBaseInfoResponse extends ResponseMessage {

	private String model;
	private String version;
	/**
	 * store and free are kept as text. This class fixes neither their units nor any relation
	 * between them, so a comparison needs both parsed the same way.
	 */
	private String store;
	private String free;
	private String run_time;
	private String connect_terminal;
	private String network_status;
	/**
	 * Totals, averages and current speeds are six separate strings. None is computed from another
	 * here, so each holds only what was set.
	 */
	private String total_download;
	private String total_upload;
	private String name;
	private String average_download_speed;
	private String average_upload_speed;
	private String upload_speed;
	private String download_speed;
	/**
	 * lan_ip and wan_ip are not checked as addresses; any string, an empty one included, is stored
	 * as given.
	 */
	private String lan_ip;
	private String wan_ip;
	/**
	 * The has_ flags are strings rather than booleans, so a check has to compare text, and the
	 * values they take are not defined in this class.
	 */
	private String has_5g;
	private String has_disk;
	private String has_wan;


	/**
	 * The accessor names keep the underscores, so bean property names match the field names; for
	 * example, getRun_time maps to run_time.
	 */
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}

	public String getRun_time() {
		return run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
	}

	public String getConnect_terminal() {
		return connect_terminal;
	}

	public void setConnect_terminal(String connect_terminal) {
		this.connect_terminal = connect_terminal;
	}

	public String getNetwork_status() {
		return network_status;
	}

	public void setNetwork_status(String network_status) {
		this.network_status = network_status;
	}

	public String getTotal_download() {
		return total_download;
	}

	public void setTotal_download(String total_download) {
		this.total_download = total_download;
	}

	public String getTotal_upload() {
		return total_upload;
	}

	public void setTotal_upload(String total_upload) {
		this.total_upload = total_upload;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAverage_download_speed() {
		return average_download_speed;
	}

	public void setAverage_download_speed(String average_download_speed) {
		this.average_download_speed = average_download_speed;
	}

	public String getAverage_upload_speed() {
		return average_upload_speed;
	}

	public void setAverage_upload_speed(String average_upload_speed) {
		this.average_upload_speed = average_upload_speed;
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

	public String getLan_ip() {
		return lan_ip;
	}

	public void setLan_ip(String lan_ip) {
		this.lan_ip = lan_ip;
	}

	public String getWan_ip() {
		return wan_ip;
	}

	public void setWan_ip(String wan_ip) {
		this.wan_ip = wan_ip;
	}

	public String getHas_5g() {
		return has_5g;
	}

	public void setHas_5g(String has_5g) {
		this.has_5g = has_5g;
	}

	public String getHas_disk() {
		return has_disk;
	}

	public void setHas_disk(String has_disk) {
		this.has_disk = has_disk;
	}

	public String getHas_wan() {
		return has_wan;
	}

	public void setHas_wan(String has_wan) {
		this.has_wan = has_wan;
	}
}
