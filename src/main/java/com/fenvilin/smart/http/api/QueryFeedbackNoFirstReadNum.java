/*
 * Queries the feedback service's queryNoFirstReadNum endpoint for one router id and parses the
 * reply. The id is the only value sent, and there is no remote route.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.QueryFeedbackNoFirstReadNumRequest;
import com.fenvilin.smart.http.message.QueryFeedbackNoFirstReadNumResponse;

public class QueryFeedbackNoFirstReadNum implements FmsHttpCommand<QueryFeedbackNoFirstReadNumResponse> {
	
	private QueryFeedbackNoFirstReadNumRequest   requestData;
	
	public void SetRequestData(
			
			String router_id
			)
	{
		// requestData is null until this runs, so SetRequestData must be called before execute.
		this.requestData = new QueryFeedbackNoFirstReadNumRequest();
		requestData.setRouter_id(router_id);
		
		
		
		
	}
	
	@Override
	public QueryFeedbackNoFirstReadNumResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		
		return request.ReadResponseContent(request.path("/fcloud/skyrouterSupport/queryNoFirstReadNum.do").ContentJson().postJson(requestData), QueryFeedbackNoFirstReadNumResponse.class);
		
		
	}
	
}
