/*
 * Sets a device's block-list state by sending its mac and an enable String. It reuses
 * TerminalControlRequest and expects a NoBodyResponse. The local route is a JSON PUT to the file
 * endpoint and the remote route a JSON POST to the relay. SetRequestData must run first.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.TerminalControlRequest;

public class TerminalSetBlackList implements FmsHttpCommand<NoBodyResponse> {
    private TerminalControlRequest requestData;
    private boolean is_remote;

    /**
     * Besides mac and enable, only the token and method are set on the request; the other control
     * fields are left untouched.
     */
    public void SetRequestData(String mac, String enable, boolean is_remote, String access_token, String method) {
        requestData = new TerminalControlRequest();
        requestData.setMac(mac);
        requestData.setEnable(enable);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // PUT is used locally and POST remotely; both send this requestData.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
