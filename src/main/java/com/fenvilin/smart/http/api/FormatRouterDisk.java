/*
 * Wraps a token and method in a generic request and dispatches on the stored flag. When the flag
 * is false, it issues a bodiless JSON-typed GET to the router endpoint. When it is true, it POSTs
 * the wrapped request to the remote-control endpoint. Either way the reply is read as
 * NoBodyResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class FormatRouterDisk implements FmsHttpCommand<NoBodyResponse> {

    private RequestMessage data;
    /**
     * Copied from isLocalServer; because it defaults to false, an execute call made before
     * SetRequestData goes down the GET branch.
     */
    private boolean is_remote;

    public void SetRequestData(boolean isLocalServer,String strToken, String strMd)
    {
        data = new RequestMessage();
        data.setAccess_token(strToken);
        data.setMethod(strMd);

        is_remote = isLocalServer;
    }


    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/router").ContentJson().get(), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(data), NoBodyResponse.class);
        }
    }

}
