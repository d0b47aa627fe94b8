/*
 * Sends end-of-upload data to the remote relay by POSTing the token, method, resource id and a
 * server ip, then parses a RemoteUploadFileEndResponse. This command has no local route.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RemoteUploadFileEndRequest;
import com.fenvilin.smart.http.message.RemoteUploadFileEndResponse;

public class RemoteUploadFileEnd implements FmsHttpCommand<RemoteUploadFileEndResponse> {
	
	private RemoteUploadFileEndRequest data;
	
	/**
	 * Each call builds a new body. The ip and resid are stored as given without checking.
	 */
	public void SetRequestData(String access_token,String method,String resid,String ip)
	{
		this.data = new RemoteUploadFileEndRequest();
		data.setAccess_token(access_token);
		data.setMethod(method);
		data.setResid(resid);
		data.setIp(ip);
		
		
		
		
	}

	@Override
	public RemoteUploadFileEndResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), RemoteUploadFileEndResponse.class);
		
				
		
	}
	
}
