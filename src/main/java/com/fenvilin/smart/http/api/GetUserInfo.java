/*
 * Sends a bodiless JSON-typed GET to the user-info path under the user cloud and parses the reply
 * as GetUserInfoResponse; it involves no setup call and no stored state.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetUserInfoResponse;

public class GetUserInfo implements FmsHttpCommand<GetUserInfoResponse> {
    @Override
    public GetUserInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/ucloud/https/encrypt/userinfo/getuserinfo.do").ContentJson().get(), GetUserInfoResponse.class);
    }
}
