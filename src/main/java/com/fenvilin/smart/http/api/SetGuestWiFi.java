/*
 * Sends guest Wi-Fi settings and decodes the reply into an InternetSetResponse. Those settings are
 * the enable flag, encryption type, password and on-duration. The request is PUT as JSON to the
 * router endpoint locally, or POSTed to the relay when is_remote is set. SetRequestData must
 * precede execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.InternetSetResponse;
import com.fenvilin.smart.http.message.SetGuestWiFiRequest;

public class SetGuestWiFi implements FmsHttpCommand<InternetSetResponse> {
    private SetGuestWiFiRequest requestData;
    private boolean is_remote;

    /**
     * All settings are Strings, including enable_wifi and on_duration, and are copied without
     * conversion or range checks.
     */
    public void SetRequestData(String enable_wifi, String crypt_type, String password, String on_duration,
                               boolean is_remote, String access_token, String method) {
        requestData = new SetGuestWiFiRequest();
        requestData.setPassword(password);
        requestData.setEnable_wifi(enable_wifi);
        requestData.setCrypt_type(crypt_type);
        requestData.setOn_duration(on_duration);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // Both branches send the same requestData; only the path and HTTP method differ.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().putJson(requestData), InternetSetResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), InternetSetResponse.class);
        }
    }
}
