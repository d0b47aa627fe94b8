/*
 * Sends dial-up credentials and DNS choices as a SetDialRequest and decodes the reply as an
 * InternetSetResponse. Locally the body is a JSON PUT to the file endpoint. When is_remote is set,
 * it is a JSON POST to the remote-control relay. SetRequestData must be called before execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.InternetSetResponse;
import com.fenvilin.smart.http.message.SetDialRequest;

public class SetDial implements FmsHttpCommand<InternetSetResponse> {
    private SetDialRequest requestData;
    private boolean is_remote;

    /**
     * is_defined_dns is a String passed through as-is, alongside the primary dns and the secondary
     * dns_b. No check ties them together before sending.
     */
    public void SetRequestData(String is_defined_dns, String account, String password, String dns, String dns_b,
                               boolean is_remote, String access_token, String method) {
        requestData = new SetDialRequest();
        requestData.setAccount(account);
        requestData.setPassword(password);
        requestData.setDns(dns);
        requestData.setDns_b(dns_b);
        requestData.setIs_defined_dns(is_defined_dns);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // The local path uses PUT and the relay path uses POST, with the same requestData in both.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), InternetSetResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), InternetSetResponse.class);
        }
    }
}
