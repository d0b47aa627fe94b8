/*
 * A RequestMessage subtype carrying a list of resid strings, so one request can name several
 * resources.
 */
package com.fenvilin.smart.http.message;

import java.util.List;

public class RemoteCheckFileProgressRequest extends RequestMessage {
	private List<String> resid;

	public List<String> getResid() {
		return resid;
	}

	public void setResid(List<String> resid) {
		this.resid = resid;
	}

}
