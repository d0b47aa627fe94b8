/*
 * Batches several GenerateRequest items into one GenerateListRequest, posts it as JSON to the file
 * endpoint, and parses the reply as GenerateListResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GenerateListRequest;
import com.fenvilin.smart.http.message.GenerateListResponse;
import com.fenvilin.smart.http.message.GenerateRequest;

import java.util.List;

public class GenerateList implements FmsHttpCommand<GenerateListResponse> {
    private GenerateListRequest requestData;
    /**
     * Each call builds a fresh request holding the given list, so a batch set earlier is replaced
     * rather than merged.
     */
    public void SetRequestData(List<GenerateRequest> glist)
    {
        requestData = new GenerateListRequest();
        requestData.setList(glist);
    }

    @Override
    public GenerateListResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().postJson(requestData), GenerateListResponse.class);
    }
}
