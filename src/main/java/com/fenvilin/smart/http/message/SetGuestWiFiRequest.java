/*
 * Request message carrying guest Wi-Fi settings as four strings: an enable flag, an encryption
 * type, a password and an on-duration. Nothing here validates, converts or defaults them, so
 * callers must pass the exact text the receiver expects, and unset fields stay null.
 */
package com.fenvilin.smart.http.message;

public class SetGuestWiFiRequest extends RequestMessage {

	private String	enable_wifi;
	private String	crypt_type;
	private String	password;
	private String	on_duration;

	public String getEnable_wifi() {
		return enable_wifi;
	}
	public void setEnable_wifi(String enable_wifi) {
		this.enable_wifi = enable_wifi;
	}
	public String getCrypt_type() {
		return crypt_type;
	}
	public void setCrypt_type(String crypt_type) {
		this.crypt_type = crypt_type;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getOn_duration() {
		return on_duration;
	}
	public void setOn_duration(String on_duration) {
		this.on_duration = on_duration;
	}
}
