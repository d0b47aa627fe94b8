/*
 * Sends a sleep command to the router and expects a NoBodyResponse. A bodiless GET is used
 * locally. A JSON POST of the token and method goes to the relay when is_remote is true. The flag
 * and relay body both come from SetRequestData.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class RouterSleep implements FmsHttpCommand<NoBodyResponse> {
    private RequestMessage data;
    private boolean is_remote;

    /**
     * data exists only for the remote POST; the local GET never touches it.
     */
    public void SetRequestData(boolean is_remote, String access_token, String method) {
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // When execute runs before SetRequestData, is_remote is false by default and this GET
        // still runs.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), NoBodyResponse.class);
        }
    }
}
