/*
 * Creates a folder at a given path by POSTing a mkdir request, either to the router's file
 * resource or through the remote relay. SetRequestData builds the request and sets the route flag.
 * execute sends the same body on both routes, so only the target path differs.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.MkdirRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

/**
 * 创建文件夹接口类
 *
 */
public class Mkdir implements FmsHttpCommand<NoBodyResponse> {
	
	private MkdirRequest requestData;
	private boolean is_remote;
	/**
	 * The path is sent unchecked, and the token and method go in the same body.
	 */
	public void SetRequestData(boolean is_remote,String access_token,String method,String path)
	{
		this.requestData = new MkdirRequest();
		requestData.setPath(path);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote=is_remote;
		
		
	}

	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// Both routes use POST; only the endpoint changes with is_remote.
		if(!this.is_remote)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().postJson(requestData), NoBodyResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
		}
				
		
	}
	
}
