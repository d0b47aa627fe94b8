/*
 * Response adding a ttl string, exposed through getTTL and setTTL rather than getTtl.
 */
package com.fenvilin.smart.http.message;

public class UpdateTokenResponse extends ResponseMessage {

	private String	ttl;
	
	public String getTTL() {
		return ttl;
	}

	public void setTTL(String ttl) {
		this.ttl = ttl;
	}
}
