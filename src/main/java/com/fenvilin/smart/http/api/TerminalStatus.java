/*
 * Command object whose SetRequestData builds a token-and-method message and picks local or remote
 * routing. Its execute then sends a JSON request through the given FmsCloudRequest and parses the
 * reply into TerminalStatusResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RequestMessage;
import com.fenvilin.smart.http.message.TerminalStatusResponse;

public class TerminalStatus implements FmsHttpCommand<TerminalStatusResponse> {

	private RequestMessage data;
	private boolean is_remote;

	public void SetRequestData(boolean is_remote,String access_token,String method){
		data = new RequestMessage();
		data.setAccess_token(access_token);
		data.setMethod(method);
		this.is_remote = is_remote;
	}

	@Override
	public TerminalStatusResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {

		// Without a SetRequestData call, is_remote stays false, so the default is this bodyless
		// GET to the router endpoint. The message in data is sent only on the remote path, as a
		// POST.
		if(!is_remote){
			return request.ReadResponseContent(request.path("/fcloud/1.0/router")
					.ContentJson().get(),
					TerminalStatusResponse.class);
		}else{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson().postJson(data),
					TerminalStatusResponse.class);
		}
	}
}
