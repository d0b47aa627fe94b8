/*
 * Sends one request whose form depends on the flag stored by SetRequestData. When the flag is
 * false, it sends a bodiless JSON-typed GET to the router endpoint; when it is true, it POSTs the
 * token and method to the remote-control endpoint. Both replies are read as NoBodyResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class FWDownload  implements FmsHttpCommand<NoBodyResponse> {
    private RequestMessage requestData;
    /**
     * Copied from isLocalServer and defaults to false, so calling execute without SetRequestData
     * takes the GET branch.
     */
    private boolean is_remote;
    public void SetRequestData(boolean isLocalServer, String access_token, String strMd)
    {
        requestData = new RequestMessage();
        requestData.setAccess_token(access_token);
        requestData.setMethod(strMd);
        is_remote = isLocalServer;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
