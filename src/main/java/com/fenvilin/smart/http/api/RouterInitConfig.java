/*
 * Copies the full set of initial router settings into one RouterInitConfigRequest and sends it.
 * That set covers the router name, an account and its password, the WAN addressing fields, SSIDs
 * and passwords for the 2.4G and 5G bands, and a second password. Locally the request is a JSON
 * PUT to the router endpoint. With is_remote set, the same body is POSTed to the remote-control
 * relay. SetRequestData must be called before execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RouterInitConfigRequest;

public class RouterInitConfig implements FmsHttpCommand<NoBodyResponse> {
    private RouterInitConfigRequest requestData;
    private boolean is_remote;

    /**
     * All fifteen values except is_remote are positional Strings and are stored unchecked.
     * Swapping two neighbours, for example name5g and password5g, still compiles and sends the
     * wrong field.
     */
    public void SetRequestData(String router_name, String account, String i_password, String network_type, String ip_address,
                               String subnet_mask, String default_gateway, String dns, String name24g, String password24g,
                               String name5g, String password5g, String a_password, boolean is_remote, String access_token, String method) {
        // A new request object per call ensures that no setting survives from an earlier
        // configuration.
        requestData = new RouterInitConfigRequest();
        requestData.setRouter_name(router_name);
        requestData.setAccount(account);
        requestData.setI_password(i_password);
        requestData.setNetwork_type(network_type);
        requestData.setIp_address(ip_address);
        requestData.setSubnet_mask(subnet_mask);
        requestData.setDefault_gateway(default_gateway);
        requestData.setDns(dns);
        requestData.setName24g(name24g);
        requestData.setPassword24g(password24g);
        requestData.setName5g(name5g);
        requestData.setPassword5g(password5g);
        requestData.setA_password(a_password);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // The local path uses PUT while the relay path uses POST; both serialize the identical
        // requestData.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().putJson(requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
