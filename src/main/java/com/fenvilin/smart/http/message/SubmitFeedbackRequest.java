/*
 * Feedback submission record holding thirteen strings, among them from, user_id, Devid, devtype,
 * vendorid, router_id, the problem class and text, and the client platform, version and software
 * name. Unlike the request types beside it, it does not extend RequestMessage, so it carries none
 * of that base class's members. Nothing is checked or defaulted, and unset fields stay null.
 */
package com.fenvilin.smart.http.message;

public class SubmitFeedbackRequest {

	private String	from;
	private String  user_id;
	/**
	 * Devid and Res begin with capitals, but their accessors are getDevid/setDevid and
	 * getRes/setRes, so bean-style property names come out as devid and res.
	 */
	private String	Devid;
	private String  Res;
	private String  scale;
	private String	devtype;
	private String	vendorid;
	private String	problemClass;
	private String	problem;
	private String	clientPlatform;
	private String  clientVer;
	private String	softName;
	private String	router_id;
	
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getDevid() {
		return Devid;
	}
	public void setDevid(String devid) {
		// The parameter is lower-case devid, so the bare name Devid already means the field and no
		// this. prefix is needed; the same holds for Res below.
		Devid = devid;
	}
	public String getRes() {
		return Res;
	}
	public void setRes(String res) {
		Res = res;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getDevtype() {
		return devtype;
	}
	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}
	public String getVendorid() {
		return vendorid;
	}
	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
	public String getProblemClass() {
		return problemClass;
	}
	public void setProblemClass(String problemClass) {
		this.problemClass = problemClass;
	}
	public String getProblem() {
		return problem;
	}
	public void setProblem(String problem) {
		this.problem = problem;
	}
	public String getClientPlatform() {
		return clientPlatform;
	}
	public void setClientPlatform(String clientPlatform) {
		this.clientPlatform = clientPlatform;
	}
	public String getClientVer() {
		return clientVer;
	}
	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}
	public String getSoftName() {
		return softName;
	}
	public void setSoftName(String softName) {
		this.softName = softName;
	}
	public String getRouter_id() {
		return router_id;
	}
	public void setRouter_id(String router_id) {
		this.router_id = router_id;
	}
	
}
