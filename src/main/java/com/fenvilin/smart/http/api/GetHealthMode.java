/*
 * Reads the health mode through the same two routes as the sibling router commands. When the
 * stored flag is false, it sends a JSON-typed GET with no body to the router endpoint. When it is
 * true, it POSTs the token and method to the remote-control endpoint. The reply becomes a
 * GetHealthModeResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetHealthModeResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class GetHealthMode implements FmsHttpCommand<GetHealthModeResponse> {
    private RequestMessage data;
    /**
     * Holds the isLocalServer argument unchanged; execute branches on it alone, so the token and
     * method reach the server only when it is true.
     */
    private boolean is_remote;

    public void SetRequestData(boolean isLocalServer, String strToken, String strMd)
    {
        data = new RequestMessage();
        data.setAccess_token(strToken);
        data.setMethod(strMd);
        is_remote = isLocalServer ;
    }


    @Override
    public GetHealthModeResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if (!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), GetHealthModeResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), GetHealthModeResponse.class);
        }
    }

}
