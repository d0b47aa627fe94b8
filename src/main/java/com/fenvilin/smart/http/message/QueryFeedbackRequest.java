/*
 * Holds pos, cnt and router_id for a feedback query; it extends no base class, and pos and cnt
 * stay 0 until set.
 */
package com.fenvilin.smart.http.message;

public class QueryFeedbackRequest {
	private int pos;
	private int cnt;
	private String router_id;
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public int getCnt() {
		return cnt;
	}
	public void setCnt(int cnt) {
		this.cnt = cnt;
	}
	public String getRouter_id() {
		return router_id;
	}
	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}
}
