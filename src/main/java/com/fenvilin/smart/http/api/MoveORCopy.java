/*
 * Moves or copies a batch of files described by a list of parameter objects, sending them in one
 * request either to the router's file resource or through the remote relay. The reply type is
 * shared with deletes. SetRequestData must be called first to set the list, token, method and
 * route.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.entity.MoveORCopyParam;
import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.MoveORCopyORDeleteResponse;
import com.fenvilin.smart.http.message.MoveORCopyRequest;

import java.util.List;

/**
 * 移动或复制文件接口类
 *
 */
public class MoveORCopy implements FmsHttpCommand<MoveORCopyORDeleteResponse> {
	
	private MoveORCopyRequest requestData;
	
	private boolean is_remote;
	/**
	 * The list is not checked, so a null or empty list is sent as given and the server decides the
	 * outcome.
	 */
	public void SetRequestData(boolean is_remote,String access_token,String method,List<MoveORCopyParam> list)
	{
		this.requestData = new MoveORCopyRequest();
		requestData.setList(list);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote=is_remote;
		
		
	}

	@Override
	public MoveORCopyORDeleteResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// Both routes POST the same body; only the path differs.
		if(!this.is_remote)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().postJson(requestData), MoveORCopyORDeleteResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), MoveORCopyORDeleteResponse.class);
		}
			
		
	}
	
}
