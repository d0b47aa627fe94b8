/*
 * Performs a JSON-typed GET on the bound-router list path under the user cloud and parses the
 * result as GetListDeviceResponse; it holds no state and needs no setup call.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetListDeviceResponse;

public class GetListDevice implements FmsHttpCommand<GetListDeviceResponse> {
    @Override
    public GetListDeviceResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {

        return request.ReadResponseContent(request.path("ucloud/https/encrypt/user/bind/router_list.do").ContentJson().get(), GetListDeviceResponse.class);
    }
}
