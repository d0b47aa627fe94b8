/*
 * Asks the router to install a package given by its path. SetRequestData stores the path, token
 * and method in an AppSetupRequest along with the route flag, and must run before execute. execute
 * posts the JSON to /fcloud/1.0/router locally, or to the remote-control relay path remotely, and
 * reads a NoBodyResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.AppSetupRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class AppSetup implements FmsHttpCommand<NoBodyResponse> {

    private AppSetupRequest requestData;

    private boolean is_remote;

    public void SetRequestData(String pkgpath, boolean is_remote, String access_token, String method) {
        requestData = new AppSetupRequest();
        requestData.setPkgpath(pkgpath);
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
