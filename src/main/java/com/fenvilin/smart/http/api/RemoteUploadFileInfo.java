/*
 * Sends upload information for a file to the remote relay: the token, method, block size, file
 * size, thumbnail flag, ondup, path and resource id, all as strings. It parses the response type
 * shared with the download-info and server-ip commands.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;
import com.fenvilin.smart.http.message.RemoteUploadFileInfoRequest;

public class RemoteUploadFileInfo implements FmsHttpCommand<RemoteRequestloadFileResponse> {
	
	private RemoteUploadFileInfoRequest data;
	
	/**
	 * All eight values are strings and are sent without parsing or range checks, so sizes must
	 * already be formatted as the server expects.
	 */
	public void SetRequestData(String access_token,String method,String block_size,String file_size,String is_thumb,String ondup,String path,String resid)
	{
		this.data = new RemoteUploadFileInfoRequest();
		data.setAccess_token(access_token);
		data.setMethod(method);
		data.setBlock_size(block_size);
		data.setFile_size(file_size);
		data.setIs_thumb(is_thumb);
		data.setOndup(ondup);
		data.setPath(path);
		data.setResid(resid);
		
		
		
		
	}

	@Override
	public RemoteRequestloadFileResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), RemoteRequestloadFileResponse.class);
				
		
	}
	
}
