/*
 * Request message adding one new_version string to what RequestMessage carries.
 */
package com.fenvilin.smart.http.message;

public class UpgradeRequest extends RequestMessage {

	private String		new_version;

	public String getNew_version() {
		return new_version;
	}
	public void setNew_version(String new_version) {
		this.new_version = new_version;
	}
}
