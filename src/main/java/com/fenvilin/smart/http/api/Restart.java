/*
 * Issues a restart command and expects a NoBodyResponse. is_remote chooses between a plain GET on
 * the local router endpoint and a JSON POST to the remote-control relay. Call SetRequestData first
 * to fix both the branch and the relay body.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class Restart implements FmsHttpCommand<NoBodyResponse> {
    private RequestMessage data;
    private boolean is_remote;

    /**
     * The token and method are packed into a RequestMessage that only the remote branch sends.
     */
    public void SetRequestData(boolean is_remote, String access_token, String method) {
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // The local GET carries no body, so data is never serialized on this path.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), NoBodyResponse.class);
        }
    }
}
