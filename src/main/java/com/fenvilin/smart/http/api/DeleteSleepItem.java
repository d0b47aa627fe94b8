/*
 * Builds a health sleep-item request carrying an id, an access token and a method, sends it as
 * JSON, and reads back a response with no body. SetRequestData must run before execute, because
 * execute picks its endpoint and verb from what that call stored.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.HealthSleepItemRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class DeleteSleepItem implements FmsHttpCommand<NoBodyResponse> {

    private HealthSleepItemRequest requestData;
    /**
     * Holds the isLocaServer argument as given: when true, execute POSTs to the remote-control
     * endpoint, and when false it PUTs to the file endpoint.
     */
    private boolean is_remote;

    public void SetRequestData(String id, boolean isLocaServer, String accessToken, String method) {
        requestData = new HealthSleepItemRequest();
        requestData.setId(id);
        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);
        is_remote = isLocaServer;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
