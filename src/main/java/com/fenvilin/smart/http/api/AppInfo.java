/*
 * Requests app information from the router. SetRequestData builds an AppInfoRequestMessage with
 * the token, method and phone language, and picks the route. execute posts it as JSON to
 * /fcloud/1.0/router locally, or to the remote-control relay path remotely, and parses an
 * AppInfoResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.AppInfoRequestMessage;
import com.fenvilin.smart.http.message.AppInfoResponse;

public class AppInfo implements FmsHttpCommand<AppInfoResponse> {

    private AppInfoRequestMessage data;

    private boolean is_remote;

    public void SetRequestData(boolean is_remote, String access_token, String method){
        data = new AppInfoRequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote = is_remote;
        // The phone language is always "EN", whatever the device locale.
        data.setPhone_language("EN");
    }

    @Override
    public AppInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/router").ContentJson()
                            .postJson(this.data),
                    AppInfoResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.data),
                    AppInfoResponse.class);
        }

    }
}
