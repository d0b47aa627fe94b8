/*
 * Reads guest Wi-Fi settings through one of two routes chosen by the stored flag. When the flag is
 * false, it sends a bodiless JSON-typed GET to the file endpoint. When it is true, it posts the
 * token and method to the remote-control endpoint. Both replies are parsed as
 * GetGuestWiFiResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetGuestWiFiResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class GetGuestWiFi implements FmsHttpCommand<GetGuestWiFiResponse> {

    private RequestMessage requestData;
    /**
     * Set from isLocalServer; its false default means an execute call made without setup takes the
     * GET branch.
     */
    private boolean is_remote;

    public void SetRequestData(boolean isLocalServer,String strToken, String strMd)
    {
        requestData = new RequestMessage();
        requestData.setAccess_token(strToken);
        requestData.setMethod(strMd);
        is_remote = isLocalServer ;
    }

    @Override
    public GetGuestWiFiResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().get(), GetGuestWiFiResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), GetGuestWiFiResponse.class);
        }
    }

}
