/*
 * Binds an account to a router. SetRequestData fills a BindRequest with the account, admin
 * password and router id. execute always posts it as JSON to /fcloud/1.0/user; there is no remote
 * branch, and it sets no access token or method. It reads an empty-bodied response.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.BindRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class Bind implements FmsHttpCommand<NoBodyResponse> {

    private BindRequest requestData;

    public void SetRequestData(String account, String admin_pass, String router_id) {
        requestData = new BindRequest();
        requestData.setAccount(account);
        requestData.setAdmin_password(admin_pass);
        requestData.setRouter_id(router_id);
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        return request.ReadResponseContent(
                request.path("/fcloud/1.0/user").ContentJson()
                        .postJson(this.requestData),
                NoBodyResponse.class);
    }
}
