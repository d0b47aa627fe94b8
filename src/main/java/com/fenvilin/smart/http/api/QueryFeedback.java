/*
 * Fetches a page of feedback for one router by POSTing a position, a count and the router id to
 * the feedback query endpoint. This command has no remote route.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.QueryFeedbackRequest;
import com.fenvilin.smart.http.message.QueryFeedbackResponse;

public class QueryFeedback implements FmsHttpCommand<QueryFeedbackResponse> {
	
	private QueryFeedbackRequest   requestData;
	
	/**
	 * pos and cnt are sent as given, with no check for negative or zero values; the server applies
	 * the paging.
	 */
	public void SetRequestData(
			int pos,
			int cnt,
			String router_id
			)
	{
		this.requestData = new QueryFeedbackRequest();
		requestData.setPos(pos);
		requestData.setCnt(cnt);
		requestData.setRouter_id(router_id);
		
		
		
	}
	
	@Override
	public QueryFeedbackResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		
		return request.ReadResponseContent(request.path("/fcloud/skyrouterSupport/queryFeedback.do").ContentJson().postJson(requestData), QueryFeedbackResponse.class);
		
		
	}
	
}
