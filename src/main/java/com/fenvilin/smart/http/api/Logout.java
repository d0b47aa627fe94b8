/*
 * Logs the account out with a GET that has no body. For an admin session it goes to the router's
 * user resource; otherwise it goes to the encrypted cloud logout endpoint.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;

/**
 * 登出账号
 *
 */
public class Logout implements FmsHttpCommand<NoBodyResponse> {
	
	/**
	 * Chooses the endpoint. It is false by default, so without SetRequestData the cloud logout is
	 * used.
	 */
	private boolean is_Admin;
	
	public void SetRequestData(boolean is_Admin)
	{
		this.is_Admin=is_Admin;
				
	}

	
	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
	
		// Neither branch sends a body, and the reply is parsed as a NoBodyResponse.
		if(this.is_Admin)
		{
			return request.ReadResponseContent(request.path("/fcloud/1.0/user")
					.ContentJson()
					.get(),
				NoBodyResponse.class);
		}
		else
		{
			return request.ReadResponseContent(request.path("/ucloud/https/encrypt/login/logout.do")
					.ContentJson()
					.get(),
				NoBodyResponse.class);
		
		}
			
		
	}
	
}
