/*
 * Command that sends a new router name with a token and method, and expects an empty reply.
 * SetRequestData builds the message and records routing, and execute picks the verb and path.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.UpdateRouterNameRequest;

public class UpdateRouterName implements FmsHttpCommand<NoBodyResponse> {

	private UpdateRouterNameRequest requestData;
	private boolean is_remote;
	
	public void SetRequestData(String router_name,
			boolean is_remote, String access_token, String method){
		requestData = new UpdateRouterNameRequest();
		requestData.setRouter_name(router_name);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote = is_remote;
	}
	
	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// Local mode uses PUT with the body on the router endpoint, while remote mode POSTs the
		// same body to the remote-control endpoint.
		if(!is_remote){
			return request.ReadResponseContent(request.path("/fcloud/1.0/router")
					.ContentJson().putJson(requestData),
	    			NoBodyResponse.class);
		}else{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson().postJson(requestData),
	    			NoBodyResponse.class);
		}
	}

}
