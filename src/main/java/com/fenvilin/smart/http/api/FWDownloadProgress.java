/*
 * Asks for firmware download progress for a given version. When the stored flag is false, it PUTs
 * the version, token and method as JSON to the router endpoint. When the flag is true, it POSTs
 * the same body to the remote-control endpoint. Both replies parse into
 * FWDownloadProgressResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.FWDownloadProgressRequest;
import com.fenvilin.smart.http.message.FWDownloadProgressResponse;

public class FWDownloadProgress implements FmsHttpCommand<FWDownloadProgressResponse> {
    private FWDownloadProgressRequest requestData;
    /**
     * Set from isLocaServer; unlike the GET-based router commands here, both values of this flag
     * send the request body, and only the verb and path change.
     */
    private boolean is_remote;
    public void SetRequestData(String strVer, boolean isLocaServer,String access_token, String strMd)
    {
        requestData = new FWDownloadProgressRequest();
        requestData.setVersion(strVer);
        requestData.setAccess_token(access_token);
        requestData.setMethod(strMd);
        is_remote = isLocaServer;

    }

    @Override
    public FWDownloadProgressResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().putJson(requestData), FWDownloadProgressResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), FWDownloadProgressResponse.class);
        }
    }
}
