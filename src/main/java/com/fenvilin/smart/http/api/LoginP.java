/*
 * Logs in with a device MAC address and password by POSTing to the router's user resource. This is
 * the same endpoint LoginA uses, but more fields are filled. SetRequestData must come before
 * execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.LoginRequest;
import com.fenvilin.smart.http.message.LoginResponse;

/**
 * 通过设备账号密码登陆账号
 *
 */
public class LoginP implements FmsHttpCommand<LoginResponse> {
	
	private LoginRequest requestData;
	
	public void SetRequestData(String mac,
			String password,
			String deviceid)
	{
		// The account, ttype and other LoginRequest fields stay unset on this route.
		requestData = new LoginRequest();
		requestData.setMac(mac);
		requestData.setPassword(password);
		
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
