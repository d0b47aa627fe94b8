/*
 * Sends the sleep, intensity and LED settings as a setHealthModeRequest and expects a
 * NoBodyResponse. Locally the JSON is PUT to the file endpoint. Remotely it is POSTed to the
 * remote-control relay. SetRequestData must be called before execute so the body and branch are
 * set.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.setHealthModeRequest;

public class SetHealthMode implements FmsHttpCommand<NoBodyResponse> {
    private setHealthModeRequest requestData;
    private boolean is_remote;

    /**
     * The three mode values are Strings passed through unchanged; no parsing or validation happens
     * here.
     */
    public void SetRequestData(String enable_sleep, String intensity, String enable_led,
                               boolean is_remote, String access_token, String method) {
        requestData = new setHealthModeRequest();
        requestData.setEnable_sleep(enable_sleep);
        requestData.setIntensity(intensity);
        requestData.setEnable_led(enable_led);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // PUT is used for the local path and POST for the relay, both carrying requestData.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
