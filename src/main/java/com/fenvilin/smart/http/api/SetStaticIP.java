/*
 * Sends static WAN addressing as a SetStaticIPRequest and decodes the reply into an
 * InternetSetResponse. That addressing covers the IP, subnet mask, gateway and two DNS servers. A
 * local call PUTs the JSON to the file endpoint. A remote call POSTs it to the relay.
 * SetRequestData fixes the body and branch.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.InternetSetResponse;
import com.fenvilin.smart.http.message.SetStaticIPRequest;

public class SetStaticIP implements FmsHttpCommand<InternetSetResponse> {
    private SetStaticIPRequest requestData;
    private boolean is_remote;

    /**
     * Five address Strings come first in a fixed order, and mixing up ip_address and subnet_mask
     * still compiles. None of them is checked for format before sending.
     */
    public void SetRequestData(String default_gateway, String dns, String dns_b, String ip_address, String subnet_mask,
                               boolean is_remote, String access_token, String method) {
        requestData = new SetStaticIPRequest();
        requestData.setDefault_gateway(default_gateway);
        requestData.setDns(dns);
        requestData.setIp_address(ip_address);
        requestData.setSubnet_mask(subnet_mask);
        requestData.setDns_b(dns_b);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // Both branches send the identical requestData and expect the same InternetSetResponse
        // type.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), InternetSetResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), InternetSetResponse.class);
        }
    }
}
