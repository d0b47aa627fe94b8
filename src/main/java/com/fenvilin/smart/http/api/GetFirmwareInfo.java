/*
 * Fetches firmware information with a body of token, method and a fixed phone language. Unlike the
 * GET-based router commands here, both branches POST the same body. The flag stored from
 * isLocalServer only chooses the router endpoint when false or the remote-control endpoint when
 * true.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetFirmwareInfoResponse;
import com.fenvilin.smart.http.message.GetFirmwareRequestMessage;

public class GetFirmwareInfo implements FmsHttpCommand<GetFirmwareInfoResponse> {
    private GetFirmwareRequestMessage data;

    private boolean is_remote;
    public void SetRequestData(boolean isLocalServer, String strToken, String strMd)
    {
        data = new GetFirmwareRequestMessage();
        data.setAccess_token(strToken);
        data.setMethod(strMd);
        is_remote = isLocalServer;
        // The language is hard-coded, so callers of SetRequestData cannot ask for another one.
        data.setPhone_language("EN");
    }


    @Override
    public GetFirmwareInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().postJson(data), GetFirmwareInfoResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), GetFirmwareInfoResponse.class);
        }
    }
}
