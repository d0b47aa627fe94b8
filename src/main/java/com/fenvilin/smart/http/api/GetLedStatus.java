/*
 * Reads LED status. When the stored flag is false, it sends a bodiless JSON-typed GET to the
 * router endpoint. When it is true, it POSTs the token and method as JSON to the remote-control
 * endpoint. Both branches parse the reply into GetLedStatusResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.GetLedStatusResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class GetLedStatus implements FmsHttpCommand<GetLedStatusResponse> {

    private RequestMessage data;
    /**
     * Copied from isLocalServer in SetRequestData; only the true branch of execute sends the
     * request object built beside it.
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
    public GetLedStatusResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), GetLedStatusResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), GetLedStatusResponse.class);
        }
    }


}
