/*
 * Holds an account name and a portrait id; the accessors are named getPortraitId and
 * setPortraitId, though the field is portrait_id.
 */
package com.fenvilin.smart.entity;

public class SkyAccountInfo {
	private String account;
	private String portrait_id;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPortraitId() {
		return portrait_id;
	}

	public void setPortraitId(String portrait_id) {
		this.portrait_id = portrait_id;
	}

}
