/*
 * Logs in with an ordinary account and password by POSTing a filled login request to the encrypted
 * login endpoint and parsing the reply as a LoginResponse. Call SetRequestData first, because
 * execute sends requestData as it stands.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.LoginRequest;
import com.fenvilin.smart.http.message.LoginResponse;

/**
 * 通过普通账号密码登陆账号
 *
 */
public class Login implements FmsHttpCommand<LoginResponse> {
	
	private LoginRequest requestData;
	
	/**
	 * Each call builds a new request and replaces the previous one. The values are not checked, so
	 * null or empty strings are sent as given.
	 */
	public void SetRequestData(
			String account,
			String password,
			String ttype,
			String ostype,
			String osversion,
			String t_company,
			String deviceid,
			String mac)
	{
		requestData = new LoginRequest();
		requestData.setAccount(account);
		requestData.setPassword(password);
		requestData.setTtype(ttype);
		requestData.setOstype(ostype);
		requestData.setOsversion(osversion);
		requestData.setT_company(t_company);
		requestData.setDeviceid(deviceid);
		requestData.setMac(mac);
		
		
	}

	
	@Override
	public LoginResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		// The endpoint is fixed, and this command has no remote route.
		return request.ReadResponseContent(request.path("/ucloud/https/encrypt/login/login.do")
					.ContentJson()
					.postJson(requestData),
				LoginResponse.class);		
						
	}
	
}
