/*
 * Reads storage quota information, either with a GET to the router's quota resource or by POSTing
 * a token-and-method body to the remote-control relay. SetRequestData builds the body and sets the
 * route flag, and execute then picks the path and parses an InfoResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.InfoResponse;
import com.fenvilin.smart.http.message.RequestMessage;

/**
 * 获取网盘容量信息接口类
 *
 */
public class Info implements FmsHttpCommand<InfoResponse> {
	
	/**
	 * Used only when is_remote is true; the local GET ignores it.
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
	public InfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// is_remote is false by default, so a command never given request data takes the local
		// GET.
		if(!this.is_remote)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/quota")
					.ContentJson()
					.get(),
				InfoResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), InfoResponse.class);
		}
		
	}
	
}
