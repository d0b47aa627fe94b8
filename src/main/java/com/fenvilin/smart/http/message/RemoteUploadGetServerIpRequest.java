/*
 * A RequestMessage subtype holding just one resid string with plain accessors.
 */
package com.fenvilin.smart.http.message;

public class RemoteUploadGetServerIpRequest extends RequestMessage {
	private String resid;

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}
}
