/*
 * Reads network information. When the stored flag is false, it issues a JSON-typed GET with no
 * body to the router endpoint. When it is true, it POSTs the token and method to the
 * remote-control endpoint. Both branches parse into GetNetworkInfoResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetNetworkInfoResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class GetNetworkInfo implements FmsHttpCommand<GetNetworkInfoResponse> {

    private RequestMessage data;
    /**
     * Stores isLocalServer as passed; because it defaults to false, an execute call without
     * SetRequestData takes the GET branch.
     */
    private boolean is_remote;

    public void SetRequestData(boolean isLocalServer, String strToken, String strMd)
    {
        data = new RequestMessage();
        data.setAccess_token(strToken);
        data.setMethod(strMd);
        is_remote = isLocalServer;
    }

    @Override
    public GetNetworkInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), GetNetworkInfoResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), GetNetworkInfoResponse.class);
        }
    }


}
