/*
 * Checks the completion of file resources by POSTing a list of resource ids to the filesys
 * checkcomplete endpoint. It gets back one response covering the whole list.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RemoteCheckFileProgressRequest;
import com.fenvilin.smart.http.message.RemoteCheckFileProgressResponse;

import java.util.List;

public class RemoteCheckFileProgress implements FmsHttpCommand<RemoteCheckFileProgressResponse> {
	
	private RemoteCheckFileProgressRequest requestData;
	
	/**
	 * The list is sent unchecked, so a null or empty list goes to the server as given.
	 */
	public void SetRequestData(List<String> list)
	{
		this.requestData = new RemoteCheckFileProgressRequest();
		requestData.setResid(list);
		
		
	}

	@Override
	public RemoteCheckFileProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		return request.ReadResponseContent(request.path("/filesys/res/checkcomplete.do").ContentJson().postJson(requestData), RemoteCheckFileProgressResponse.class);
		
		
		
	}
	
}
