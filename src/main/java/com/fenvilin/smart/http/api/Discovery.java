/*
 * Sends a bodiless JSON-typed GET to the router endpoint and parses the reply as a
 * DiscoveryResponse; the class keeps no state, so it needs no setup call.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.DiscoveryResponse;

public class Discovery implements FmsHttpCommand<DiscoveryResponse> {
    @Override
    public DiscoveryResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), DiscoveryResponse.class);
    }
}
