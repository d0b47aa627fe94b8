/*
 * Sends dynamic-address settings, meaning the DNS flag and two DNS servers, as a
 * SetDynamicRequest. The reply is an InternetSetResponse. A local call PUTs the JSON to the router
 * endpoint. A remote call POSTs it to the relay. SetRequestData has to run first.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.InternetSetResponse;
import com.fenvilin.smart.http.message.SetDynamicRequest;

public class SetDynamicIP implements FmsHttpCommand<InternetSetResponse> {
    private SetDynamicRequest data;
    private boolean is_remote;

    /**
     * Unlike the static and dial variants, this request carries no address or credentials, only
     * the DNS fields plus token and method.
     */
    public void SetRequestData(String is_defined_dns, String dns, String dns_b,
                               boolean is_remote, String access_token, String method) {
        data = new SetDynamicRequest();
        data.setDns(dns);
        data.setDns_b(dns_b);
        data.setIs_defined_dns(is_defined_dns);
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // PUT locally, POST remotely; the body is the same data object either way.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().putJson(data), InternetSetResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), InternetSetResponse.class);
        }
    }
}
