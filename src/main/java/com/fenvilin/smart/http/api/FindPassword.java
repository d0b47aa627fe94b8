/*
 * Posts a phone number, a new password and a verification code as JSON to the password-recovery
 * endpoint and expects a response with no body.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.FindPasswordRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class FindPassword implements FmsHttpCommand<NoBodyResponse>
{
    private FindPasswordRequest requestData;

    /**
     * The code comes first and the phone second, so swapping them would put the code in the phone
     * field of the request.
     */
    public void SetRequestData(String code, String phone, String password)
    {
        requestData = new FindPasswordRequest();
        requestData.setPhone(phone);
        requestData.setPassword(password);
        requestData.setCode(code);
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/ucloud/https/encrypt/pwd/find_password.do").ContentJson().postJson(requestData), NoBodyResponse.class);
    }
}
