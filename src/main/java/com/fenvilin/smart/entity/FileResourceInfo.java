/*
 * Mutable pair of a resource id and an sq string, each with its own getter and setter.
 */
package com.fenvilin.smart.entity;

public class FileResourceInfo {
	private String resid;
	private String sq;

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getSq() {
		return sq;
	}

	public void setSq(String sq) {
		this.sq = sq;
	}

}
