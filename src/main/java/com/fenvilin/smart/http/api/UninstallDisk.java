/*
 * Command with an empty expected reply. SetRequestData stores a token-and-method message and the
 * routing flag, and execute sends a request whose verb and path depend on that flag.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class UninstallDisk implements FmsHttpCommand<NoBodyResponse> {
    private RequestMessage data;
    private boolean is_remote;

    public void SetRequestData(boolean is_remote, String access_token, String method){
        data = new RequestMessage();
        data.setAccess_token(access_token);
        data.setMethod(method);
        this.is_remote = is_remote;
    }
    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {

        // Locally this is a bodyless GET to the quota endpoint, so data is unused. Remotely the
        // message is POSTed to the remote-control endpoint.
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/quota")
                    .ContentJson().get(),
                    NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                    .ContentJson().postJson(data),
                    NoBodyResponse.class);
        }
    }
}
