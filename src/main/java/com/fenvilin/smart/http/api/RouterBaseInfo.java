/*
 * Fetches the router's base information and decodes it into a RouterBaseInfoResponse. The local
 * call is a GET with no body. The remote call POSTs the token and method to the relay.
 * SetRequestData must precede execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RequestMessage;
import com.fenvilin.smart.http.message.RouterBaseInfoResponse;

public class RouterBaseInfo implements FmsHttpCommand<RouterBaseInfoResponse> {
    private RequestMessage data;
    private boolean is_remote;

    /**
     * Only the remote branch reads the RequestMessage built here; the local branch uses just the
     * flag.
     */
    public void SetRequestData(boolean is_remote, String access_token, String method) {
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public RouterBaseInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // Both branches decode the reply into the same RouterBaseInfoResponse type, so callers
        // handle one shape either way.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), RouterBaseInfoResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), RouterBaseInfoResponse.class);
        }
    }
}
