/*
 * Fetches account information into a SkyAccountInfoResponse with a bodiless GET. is_admin, set by
 * SetRequestData, chooses between the router endpoint and a user-list endpoint.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.SkyAccountInfoResponse;

public class SkyAccount implements FmsHttpCommand<SkyAccountInfoResponse> {
    private boolean is_admin;

    /**
     * Only is_admin is stored; it defaults to false, which selects the user-list endpoint.
     */
    public void SetRequestData(boolean is_admin, String access_token, String method) {
        this.is_admin=is_admin;
    }

    @Override
    public SkyAccountInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // Both branches send a GET and parse the same SkyAccountInfoResponse type.
        if(is_admin){
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), SkyAccountInfoResponse.class);
        }else {
            return request.ReadResponseContent(request.path("/ucloud/https/encrypt/user/listuser/list.do").ContentJson().get(), SkyAccountInfoResponse.class);
        }
    }
}
