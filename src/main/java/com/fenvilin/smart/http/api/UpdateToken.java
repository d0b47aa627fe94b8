/*
 * Stateless command: it sends a bodyless JSON GET to the router endpoint and parses an empty
 * reply, so no setup call is needed before execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class UpdateToken implements FmsHttpCommand<NoBodyResponse> {
	
	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		return request.ReadResponseContent(request.path("/fcloud/1.0/router")
				.ContentJson().get(),
				NoBodyResponse.class);
	}

}
