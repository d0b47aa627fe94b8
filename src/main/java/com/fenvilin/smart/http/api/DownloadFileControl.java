/*
 * Wraps a list of resource ids, an action name, an access token and a method into one JSON
 * request, posts it to the remote-control endpoint, and reads back a DownloadFileControlResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.DownloadFileControlRequest;
import com.fenvilin.smart.http.message.DownloadFileControlResponse;

import java.util.List;

public class DownloadFileControl implements FmsHttpCommand<DownloadFileControlResponse>{
    private DownloadFileControlRequest requestData;
    /**
     * There is no location flag in this class: whatever values are stored here, execute always
     * posts to the remote-control path. Each call replaces the previous request, so the last call
     * wins.
     */
    public void SetRequestData(List<String> ltResids, String strAction, String strAccess_token, String strMd)
    {
        requestData = new DownloadFileControlRequest();
        requestData.setResid(ltResids);
        requestData.setAction(strAction);
        requestData.setAccess_token(strAccess_token);
        requestData.setMethod(strMd);
    }

    @Override
    public DownloadFileControlResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), DownloadFileControlResponse.class);
    }
}
