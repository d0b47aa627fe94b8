/*
 * Uses the same two-way dispatch as the other router commands here. If the stored flag is false,
 * it sends a JSON-typed GET with no body to the router endpoint. If the flag is true, it posts the
 * token and method as JSON to the remote-control endpoint and expects an empty reply.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class FWDownloadCancel implements FmsHttpCommand<NoBodyResponse> {
    private RequestMessage requestData;
    /**
     * Set from isLocalServer in SetRequestData; it is the only value that decides both the verb
     * and the path used by execute.
     */
    private boolean is_remote;
    public void SetRequestData(boolean isLocalServer,String access_token, String strMd)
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
