/*
 * Registers an account by POSTing the account, password, device id and a code to the encrypted
 * registration endpoint. The reply carries no body, and this command has no remote route.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RegisterRequest;

/**
 * 在服务器上注册账号
 *
 */
public class Register implements FmsHttpCommand<NoBodyResponse> {
	
	private RegisterRequest requestData;
	
	/**
	 * code comes first in the parameter list but is set last; the order does not matter because
	 * each setter fills its own field.
	 */
	public void SetRequestData(String code,
			String account,
			String password,
			String deviceid)
	{
		this.requestData = new RegisterRequest();
		requestData.setAccount(account);
		requestData.setPassword(password);
		requestData.setDeviceid(deviceid);
		requestData.setCode(code);
		
		
		
	}
	
	@Override
	public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
		
		
		return request.ReadResponseContent(request.path("/ucloud/https/encrypt/reg/register.do").ContentJson().postJson(requestData), NoBodyResponse.class);
				
		
	}
	
}
