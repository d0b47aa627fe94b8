/*
 * Asks for the album path for a terminal type and device id and parses a QueryAlbumPathResponse.
 * Locally the request goes as a PUT to the router's file resource; remotely it goes as a POST to
 * the relay. SetRequestData fills the body and the route flag before execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.QueryAlbumPathRequest;
import com.fenvilin.smart.http.message.QueryAlbumPathResponse;

public class QueryAlbumPath implements FmsHttpCommand<QueryAlbumPathResponse> {
	
	private QueryAlbumPathRequest requestData;
	private boolean is_remote;
	
	/**
	 * The argument order differs from the other commands: ttype and deviceid come first, then the
	 * route flag, the token and the method.
	 */
	public void SetRequestData(String ttype,
			String deviceid,
			boolean is_remote,
			String access_token,
			String method)
	{
		this.requestData = new QueryAlbumPathRequest();
		requestData.setTtype(ttype);
		requestData.setDeviceid(deviceid);
		
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote=is_remote;
		
		
	}

	@Override
	public QueryAlbumPathResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// is_remote defaults to false, so without SetRequestData the local PUT is attempted.
		if(!this.is_remote)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), QueryAlbumPathResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), QueryAlbumPathResponse.class);
		}
		
				
		
	}
	
}
