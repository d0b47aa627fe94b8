/*
 * Command that sends a timed-restart configuration and expects an empty reply. SetRequestData
 * fills a TimeRestartRequest with the token, method, start hour and minute, repeat days and enable
 * flag. Then execute posts that request.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.TimeRestartRequest;

public class TimeRestartSet implements FmsHttpCommand<NoBodyResponse> {
	
	private TimeRestartRequest data;
	private boolean is_remote;

	/**
	 * All schedule values are passed as strings exactly as given; no range or format check happens
	 * here.
	 */
	public void SetRequestData(boolean is_remote, String access_token,
			String method, String start_h, String start_m,
			String repeat_day, String enable_restart){
		data = new TimeRestartRequest();
		data.setAccess_token(access_token);
		data.setMethod(method);
		this.is_remote = is_remote;
		data.setStart_h(start_h);
		data.setStart_m(start_m);
		data.setRepeat_day(repeat_day);
		data.setEnable_restart(enable_restart);
	}
	
	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {

		// Both branches POST the same body; only the target path differs between local and remote.
		if(!is_remote){
			return request.ReadResponseContent(request.path("/fcloud/1.0/router")
	    			.ContentJson().postJson(data),
	    			NoBodyResponse.class);
		}else{
			return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do")
					.ContentJson().postJson(data),
	    			NoBodyResponse.class);
		}
	}

}
