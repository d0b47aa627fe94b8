/*
 * Asks the verify-code endpoint to send a code to a phone by posting the phone, code type, vcode
 * and code id as JSON, and expects no body back.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetCodeMessageRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class GetCodeMessage implements FmsHttpCommand<NoBodyResponse>{
    private GetCodeMessageRequest  requestData;

    /**
     * Phone language and terminal type are fixed constants here rather than parameters, so every
     * request carries the same two values whatever the caller passes.
     */
    public void SetRequestData(String phone, String vcode, String codeid, String code_type)
    {
        requestData = new GetCodeMessageRequest();
        requestData.setPhone(phone);
        requestData.setCode_type(code_type);
        requestData.setVcode(vcode);
        requestData.setCodeId(codeid);
        requestData.setPhone_language("EN");
        requestData.setTerminalType("Strong");
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/ucloud/https/encrypt/vcode/get_verify_code.do").ContentJson().postJson(requestData), NoBodyResponse.class);
    }
}
