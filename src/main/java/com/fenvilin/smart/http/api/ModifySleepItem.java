/*
 * Updates one sleep schedule entry. SetRequestData copies the entry's start and end hour and
 * minute, id, repeat days and enable flag into a request. execute then sends it either as a PUT to
 * the router's file resource or as a POST to the remote relay.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.entity.HealthSleepItem;
import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.HealthSleepItemRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class ModifySleepItem implements FmsHttpCommand<NoBodyResponse> {
	
	private HealthSleepItemRequest   requestData;
	private boolean is_remote;
	
	/**
	 * item must not be null, because its getters are called at once and a null item throws
	 * NullPointerException before any field is set.
	 */
	public void SetRequestData(HealthSleepItem item,boolean is_remote,String access_token,String method)
	{
		this.requestData = new HealthSleepItemRequest();
		
		requestData.setStart_h(item.getStart_h());
		
		requestData.setStart_m(item.getStart_m());
		requestData.setEnd_h(item.getEnd_h());
		requestData.setEnd_m(item.getEnd_m());
		requestData.setId(item.getId());
		requestData.setRepeat_day(item.getRepeat_day());
		requestData.setEnable(item.getEnable());
		
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote=is_remote;
		
		
	}

	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// Local changes use PUT, while the relay route always takes a POST, whatever verb the
		// change would use locally.
		if(!this.is_remote)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), NoBodyResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
		}
		
				
		
	}
	
}
