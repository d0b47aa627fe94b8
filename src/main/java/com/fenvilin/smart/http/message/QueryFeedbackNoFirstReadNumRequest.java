/*
 * Extends ResponseMessage with a single router_id string, which is set and read through plain
 * accessors.
 */
package com.fenvilin.smart.http.message;

public class QueryFeedbackNoFirstReadNumRequest extends ResponseMessage {
	private String router_id;

	public String getRouter_id() {
		return router_id;
	}

	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}

}
