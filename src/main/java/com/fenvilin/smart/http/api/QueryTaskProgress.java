/*
 * Polls the progress of a task by its task id. It POSTs either to the router's file resource or to
 * the remote relay and parses a progress response. It reuses the generic RequestMessage body with
 * task_id set. execute changes no state, so one SetRequestData can serve repeated polls.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.QueryTaskProgressResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class QueryTaskProgress implements FmsHttpCommand<QueryTaskProgressResponse> {
	
	private RequestMessage requestData;
	private boolean is_remote;
	
	public void SetRequestData(boolean is_remote,String access_token,String method,String task_id)
	{
		// Each call builds a new body, so switching to another task only needs another
		// SetRequestData call.
		this.requestData = new RequestMessage();
		requestData.setTask_id(task_id);
		requestData.setAccess_token(access_token);
		requestData.setMethod(method);
		this.is_remote=is_remote;
		
		
		
		
	}

	@Override
	public QueryTaskProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		// Both routes use POST; is_remote only changes the path.
		if(!this.is_remote)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().postJson(requestData), QueryTaskProgressResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), QueryTaskProgressResponse.class);
		}
		
				
		
	}
	
}
