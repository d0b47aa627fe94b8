/*
 * Response message whose payload is a list of SkyAccountInfo entries; the setter keeps the
 * caller's list reference, and getList returns null until it is set.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.SkyAccountInfo;

import java.util.List;

public class SkyAccountInfoResponse extends ResponseMessage {

	private List<SkyAccountInfo> list;

	public List<SkyAccountInfo> getList() {
		return list;
	}

	public void setList(List<SkyAccountInfo> list) {
		this.list = list;
	}
	
}
