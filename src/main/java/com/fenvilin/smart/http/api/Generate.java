/*
 * Requests a thumbnail for one path by posting the path, quality, width and height as JSON to the
 * thumbnail endpoint, and reads back a GenerateResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GenerateRequest;
import com.fenvilin.smart.http.message.GenerateResponse;

public class Generate implements FmsHttpCommand<GenerateResponse> {
    private GenerateRequest requestData;
    /**
     * Height comes before width in the parameters, but the setters run width first, so check the
     * argument order when calling. All values are strings and are stored as passed.
     */
    public void SetRequestData(String PathName,String strQuality,String strHeight, String strWidth)
    {
        requestData = new GenerateRequest();
        requestData.setPath(PathName);
        requestData.setQuality(strQuality);
        requestData.setWidth(strWidth);
        requestData.setHeight(strHeight);
    }

    @Override
    public GenerateResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/fcloud/1.0/thumbnail").ContentJson().postJson(requestData), GenerateResponse.class);
    }
}
