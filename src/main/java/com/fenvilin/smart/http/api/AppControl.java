/*
 * Sends a per-app control setting with upload and download limits to the router. SetRequestData
 * fills the AppControlRequest with the app id, control value, both limits, token and method, and
 * records the route. execute then sends a JSON PUT to /fcloud/1.0/router when local, or a JSON
 * POST to the remote-control relay path. The reply is parsed as AppControlResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.AppControlRequest;
import com.fenvilin.smart.http.message.AppControlResponse;

public class AppControl implements FmsHttpCommand<AppControlResponse>
{

    private AppControlRequest requestData;
    private boolean is_remote;

    /**
     * Every value is a string copied unchanged, and execute sends whatever the last call stored.
     */
    public void SetRequestData(String app_id, String limit_upload, String limit_download, String control, boolean is_remote, String access_token, String method){
        requestData = new AppControlRequest();
        requestData.setApp_id(app_id);
        requestData.setControl(control);
        requestData.setLimit_download(limit_download);
        requestData.setLimit_upload(limit_upload);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public AppControlResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/router").ContentJson()
                            .putJson(this.requestData),
                    AppControlResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    AppControlResponse.class);
        }

    }
}
