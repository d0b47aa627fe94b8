/*
 * Fetches router Wi-Fi information, either from the router's own endpoint or through the
 * remote-control relay, depending on a flag set beforehand. SetRequestData must run before
 * execute, because it fills both the request body and the flag that chooses the route.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetWifiInfoResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class GetWifiInfo implements FmsHttpCommand<GetWifiInfoResponse> {
	/**
	 * Sent only on the remote route, where it carries the access token and the method name for the
	 * relay.
	 */
	private RequestMessage data;
	private boolean is_remote;
	
	public void SetRequestData(boolean is_remote,String access_token,String method)
	{
		this.data = new RequestMessage();
		data.setAccess_token(access_token);
		data.setMethod(method);
		this.is_remote=is_remote;
		
		
	}

	@Override
	public GetWifiInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
				
		// The local route is a plain GET with no body, so the token and method held in data are
		// not sent here.
		if(!this.is_remote)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), GetWifiInfoResponse.class);		
		}
		else
		{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), GetWifiInfoResponse.class);
			
		}
	}
}
