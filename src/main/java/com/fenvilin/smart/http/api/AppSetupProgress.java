/*
 * Queries the router for the install progress of one app version. SetRequestData must be called
 * before execute, and its first parameter is the route flag, unlike AppDownload. It stores the app
 * id, version, token and method. execute posts the JSON to /fcloud/1.0/router locally or to the
 * remote-control relay path remotely, and parses an AppSetupProgressResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.AppSetupProgressRequest;
import com.fenvilin.smart.http.message.AppSetupProgressResponse;

public class AppSetupProgress implements FmsHttpCommand<AppSetupProgressResponse> {

    private AppSetupProgressRequest requestData;

    private boolean is_remote;

    public void SetRequestData(boolean is_remote, String app_id, String version, String access_token, String method) {
        requestData = new AppSetupProgressRequest();
        requestData.setApp_id(app_id);
        requestData.setVersion(version);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public AppSetupProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/router").ContentJson()
                            .postJson(this.requestData),
                    AppSetupProgressResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    AppSetupProgressResponse.class);
        }

    }
}
