/*
 * Switches the router's indicator light by sending a close_led value, either straight to the
 * router or through the remote relay. SetRequestData fills the request and chooses the route. On
 * both routes execute sends the same body; only the path and the HTTP verb differ.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.LedControlRequest;
import com.fenvilin.smart.http.message.LedControlResponse;

/**
 * 控制路由器指示灯接口类
 *
 */
public class LedControl implements FmsHttpCommand<LedControlResponse> {
	
	private LedControlRequest requestData;
	private boolean is_remote;
	/**
	 * close_led is passed through as a string without any check. The token and method travel in
	 * the same body on both routes.
	 */
	public void SetRequestData(String close_led,boolean is_remote,String access_token,String method)
	{
		this.requestData = new LedControlRequest();
		requestData.setClose_led(close_led);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote=is_remote;
		
		
	}

	@Override
	public LedControlResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// Locally the change is sent as a PUT to the router resource; remotely the same body is
		// POSTed to the relay.
		if(!this.is_remote)
		{
			return  request.ReadResponseContent(request.path("/fcloud/1.0/router")
					.ContentJson()
					.putJson(requestData),
				LedControlResponse.class);
		}
		else
		{
			return  request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson()
					.postJson(requestData),
				LedControlResponse.class);
		}
				
		
	}
	
}
