/*
 * Posts one media path as JSON to the stream endpoint and parses the reply into
 * GetStreamURLResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetStreamURLRequest;
import com.fenvilin.smart.http.message.GetStreamURLResponse;

public class GetStreamURL implements FmsHttpCommand<GetStreamURLResponse> {
    private GetStreamURLRequest requestData;
    /**
     * Call this before execute. Each call replaces the request, so the last path set is the one
     * sent.
     */
    public void SetRequestData(String PathName)
    {
        requestData = new GetStreamURLRequest();
        requestData.setPath(PathName);
    }

    @Override
    public GetStreamURLResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/fcloud/1.0/stream").ContentJson().postJson(requestData), GetStreamURLResponse.class);
    }
}
