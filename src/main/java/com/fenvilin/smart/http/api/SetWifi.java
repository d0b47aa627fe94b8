/*
 * Sends the name, password and enable flag for both the 2.4G and 5G bands as one SetWifiRequest
 * and expects a NoBodyResponse. The local route is a JSON PUT to the file endpoint. The remote
 * route is a JSON POST to the relay. SetRequestData must run before execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.SetWifiRequest;

public class SetWifi implements FmsHttpCommand<NoBodyResponse> {
    private SetWifiRequest requestData;
    private boolean is_remote;

    /**
     * The parameters are grouped by band, 2.4G then 5G, and each band gives name, password and
     * enable in that order. A fresh request object is built on every call.
     */
    public void SetRequestData(String name24g, String password24g, String enable_wifi_24, String name5g, String password5g,
                               String enable_wifi_5, boolean is_remote, String access_token, String method) {
        requestData = new SetWifiRequest();
        requestData.setName24g(name24g);
        requestData.setPassword24g(password24g);
        requestData.setEnable_wifi_24(enable_wifi_24);
        requestData.setName5g(name5g);
        requestData.setPassword5g(password5g);
        requestData.setEnable_wifi_5(enable_wifi_5);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // The local path uses PUT and the relay path uses POST; both bodies are the same
        // requestData.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
