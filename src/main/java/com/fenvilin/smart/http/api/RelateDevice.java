/*
 * Sends one device id to the user bind relate endpoint by POST and parses a reply with no body.
 * This command has no remote route.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RelateDeviceRequest;

/**
 * 关联设备接口类
 *
 */
public class RelateDevice implements FmsHttpCommand<NoBodyResponse> {
	
	private RelateDeviceRequest requestData;
	
	/**
	 * Each call replaces the previous request with one that carries only device_id.
	 */
	public void SetRequestData(String device_id)
	{
		this.requestData = new RelateDeviceRequest();
		requestData.setDevice_id(device_id);
		
		
	}

	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		return request.ReadResponseContent(request.path("ucloud/https/encrypt/user/bind/relate.do").ContentJson().postJson(requestData), NoBodyResponse.class);
				
		
	}
	
}
