/*
 * Extends ResponseMessage with noFirstReadNum held as a String rather than a number, so any
 * numeric use needs a parse.
 */
package com.fenvilin.smart.http.message;

public class QueryFeedbackNoFirstReadNumResponse extends ResponseMessage {
	private String noFirstReadNum;

	public String getNoFirstReadNum() {
		return noFirstReadNum;
	}
	public void setNoFirstReadNum(String noFirstReadNum) {
		this.noFirstReadNum = noFirstReadNum;
	}
}
