/*
 * Runs network type detection by one of two routes. When the stored flag is false, it PUTs the
 * token and method as JSON to the file endpoint. When it is true, it POSTs the same body to the
 * remote-control endpoint. Either reply parses into GetNetTypeDetectResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetNetTypeDetectResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class GetNetTypeDetect implements FmsHttpCommand<GetNetTypeDetectResponse> {
    private RequestMessage requestData;
    /**
     * Set from isLocalServer; both of its values send the request body, so the flag changes only
     * the verb and the path.
     */
    private boolean is_remote;
    public void SetRequestData(boolean isLocalServer, String access_token, String strMd)
    {
        requestData = new RequestMessage();
        requestData.setAccess_token(access_token);
        requestData.setMethod(strMd);
        is_remote = isLocalServer;
    }

    @Override
    public GetNetTypeDetectResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), GetNetTypeDetectResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), GetNetTypeDetectResponse.class);
        }
    }
}
