/*
 * One from-to path pair. FileManager.Copy and Move each send a list of these.
 */
package com.fenvilin.smart.entity;

public class MoveORCopyParam {
	private String from;
	private String to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
