/*
 * Command that reads the timed-restart settings into a TimeRestartResponse. SetRequestData records
 * the token, method and routing flag, and execute chooses the endpoint from that flag.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RequestMessage;
import com.fenvilin.smart.http.message.TimeRestartResponse;

public class TimeRestartGet implements FmsHttpCommand<TimeRestartResponse> {

	private RequestMessage data;
	private boolean is_remote;
	
	public void SetRequestData(boolean is_remote, String access_token,
							   String method){
		data = new RequestMessage();
		data.setAccess_token(access_token);
		data.setMethod(method);
		this.is_remote = is_remote;
	}
	
	@Override
	public TimeRestartResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {

		// The local branch is a GET with no body, so data is ignored there. Only the
		// remote-control POST carries the token and method.
		if(!is_remote){
			return request.ReadResponseContent(request.path("/fcloud/1.0/router")
				.ContentJson().get(), TimeRestartResponse.class);
		}else {
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do")
				.ContentJson().postJson(data), TimeRestartResponse.class);
		}
	}

}
