/*
 * Cancels an app installation for one app id and version. SetRequestData takes the route flag as
 * its first argument, stores the ids with the token and method, and must run before execute.
 * execute posts the CancelAppSetupRequest as JSON to /fcloud/1.0/router locally, or to the
 * remote-control relay path remotely, and reads an empty-bodied response.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.CancelAppSetupRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class CancelAppSetup implements FmsHttpCommand<NoBodyResponse> {

    private CancelAppSetupRequest requestData;

    private boolean is_remote;

    public void SetRequestData(boolean is_remote, String app_id, String version, String access_token, String method) {
        requestData = new CancelAppSetupRequest();
        requestData.setApp_id(app_id);
        requestData.setVersion(version);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/router").ContentJson()
                            .postJson(this.requestData),
                    NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    NoBodyResponse.class);
        }

    }
}
