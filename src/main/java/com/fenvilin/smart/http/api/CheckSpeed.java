/*
 * Sends a speed-check request whose start_new_check value is passed through as given.
 * SetRequestData stores that value with the token, the method and the route flag. execute then
 * sends a JSON PUT to /fcloud/1.0/router when local, or a JSON POST to the remote-control relay
 * path when remote. The reply is parsed as CheckSpeedResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.CheckSpeedRequest;
import com.fenvilin.smart.http.message.CheckSpeedResponse;

public class CheckSpeed implements FmsHttpCommand<CheckSpeedResponse> {
    private CheckSpeedRequest requestData;

    private boolean is_remote;

    public void SetRequestData(String start_new_check, boolean is_remote, String access_token, String method){
        requestData = new CheckSpeedRequest();
        requestData.setStart_new_check(start_new_check);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public CheckSpeedResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/router").ContentJson()
                            .putJson(this.requestData),
                    CheckSpeedResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    CheckSpeedResponse.class);
        }

    }
}
