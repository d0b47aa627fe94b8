/*
 * Request message that adds one router_name string to RequestMessage, set and read through plain
 * accessors.
 */
package com.fenvilin.smart.http.message;

public class UpdateRouterNameRequest extends RequestMessage {

	private String		router_name;
	
	public String getRouter_name() {
		return router_name;
	}

	public void setRouter_name(String router_name) {
		this.router_name = router_name;
	}
}
