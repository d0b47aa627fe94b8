/*
 * Command that submits a target version string with a token and method, and expects an empty
 * reply. SetRequestData fills the UpgradeRequest and routing flag, and execute then sends it.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.UpgradeRequest;

public class Upgrade implements FmsHttpCommand<NoBodyResponse> {

	private UpgradeRequest requestData;
	private boolean is_remote;
	
	public void SetRequestData(String newVersion, boolean is_remote,
			String access_token, String method){
		requestData = new UpgradeRequest();
		requestData.setNew_version(newVersion);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote = is_remote;
	}
	
	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// The local path PUTs the body to the router endpoint; the remote path POSTs it to the
		// remote-control endpoint.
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
