/*
 * Read-only record of one device: id, name, relation flag, mac and status, all as text. There are
 * no setters or constructor arguments, so the fields are filled only by writing them directly.
 */
package com.fenvilin.smart.entity;

public class ListDevice {
	private String device_id;
	private String device_name;
	private String is_relate;
	private String mac;
	private String status;

	public String getDevice_id() {
		return device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getIs_relate() {
		return is_relate;
	}

	public String getMac() {
		return mac;
	}

	public String getStatus() {
		return status;
	}
}
