/*
 * Logs in administrator-style by POSTing a login request that carries only a device id to the
 * router's user resource. It shares its request and response types with the password logins and
 * leaves their other fields unset.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.LoginRequest;
import com.fenvilin.smart.http.message.LoginResponse;

/**
 * 通过管理员账号登陆账号
 *
 */
public class LoginA implements FmsHttpCommand<LoginResponse> {
	
	private LoginRequest requestData;
	
	/**
	 * Each call builds a new request in which only deviceid is set.
	 */
	public void SetRequestData(String deviceid)
	{
		requestData = new LoginRequest();
		requestData.setDeviceid(deviceid);
		
	}
	
	@Override
	public LoginResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		return request.ReadResponseContent(request.path("/fcloud/1.0/user")
					.ContentJson()
					.postJson(requestData),
				LoginResponse.class);		
						
	}
	
}
