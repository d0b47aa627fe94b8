/*
 * Requests download information for a remote file by POSTing the token, method, block size, path
 * and resource id to the remote relay. This command has no local route. The response type is
 * shared with the upload-info and server-ip commands.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RemoteDownloadInfoRequest;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;

public class RemoteDownloadFileInfo implements FmsHttpCommand<RemoteRequestloadFileResponse> {
	
	private RemoteDownloadInfoRequest data;
	
	/**
	 * block_size is kept as a string and sent without parsing or range checks.
	 */
	public void SetRequestData(String access_token,String method,String block_size,String path,String resid)
	{
		this.data = new RemoteDownloadInfoRequest();
		data.setAccess_token(access_token);
		data.setMethod(method);
		data.setBlock_size(block_size);
		data.setResid(resid);
		data.setPath(path);
		
		
		
		
	}

	@Override
	public RemoteRequestloadFileResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
				
		return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), RemoteRequestloadFileResponse.class);
		
		
				
		
	}
	
}
