/*
 * Gets a file server IP from the filesys getServerIp endpoint. When the upload flag is set it uses
 * a GET with no body; otherwise it POSTs the resource id. SetRequestData sets both the id and the
 * flag.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RemoteRequestloadFileResponse;
import com.fenvilin.smart.http.message.RemoteUploadGetServerIpRequest;

public class RemoteGetServerIp implements FmsHttpCommand<RemoteRequestloadFileResponse> {
	
	private RemoteUploadGetServerIpRequest requestData;
	/**
	 * When true, the GET branch runs and the resid held in requestData is not sent.
	 */
	private boolean isGetUploadIP;
	
	public void SetRequestData(String resid,boolean isGetUploadIP)
	{
		this.requestData = new RemoteUploadGetServerIpRequest();
		requestData.setResid(resid);
		this.isGetUploadIP=isGetUploadIP;
		
		
		
	}

	@Override
	public RemoteRequestloadFileResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		// isGetUploadIP defaults to false, so without SetRequestData the POST branch runs.
		if(isGetUploadIP)
		{
		return request.ReadResponseContent(request.path("/filesys/res/getServerIp.do").ContentJson().get(), RemoteRequestloadFileResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/filesys/res/getServerIp.do").ContentJson().postJson(requestData), RemoteRequestloadFileResponse.class);
		}
		
		
	}
	
}
