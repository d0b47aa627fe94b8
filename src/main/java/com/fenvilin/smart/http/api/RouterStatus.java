/*
 * Reads the router's current status into a RouterStatusResponse. The path and method depend on
 * is_remote: a GET on the local router endpoint, or a POST of token and method to the relay.
 * SetRequestData must run first.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.RequestMessage;
import com.fenvilin.smart.http.message.RouterStatusResponse;

public class RouterStatus implements FmsHttpCommand<RouterStatusResponse> {
    private RequestMessage data;
    private boolean is_remote;

    /**
     * Each call replaces data, so the latest token and method are what the relay receives.
     */
    public void SetRequestData(boolean is_remote, String access_token, String method) {
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote=is_remote;
    }
    @Override
    public RouterStatusResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // Both paths yield a RouterStatusResponse, so the caller does not need to know which route
        // was taken.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), RouterStatusResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), RouterStatusResponse.class);
        }
    }
}
