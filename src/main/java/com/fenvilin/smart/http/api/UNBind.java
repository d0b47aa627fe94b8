/*
 * Command that posts an account to an unbind endpoint and expects an empty reply. SetRequestData
 * must run first, because execute posts requestData on every path.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.UNBindRequest;

public class UNBind implements FmsHttpCommand<NoBodyResponse> {

    private UNBindRequest requestData;
    private boolean is_remote;

    /**
     * Unlike the sibling commands, the account comes first and no token or method is set on the
     * message.
     */
    public void SetRequestData(String account, boolean is_remote){
        requestData = new UNBindRequest();
        requestData.setAccount(account);
        this.is_remote = is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {

        // Here true selects the ucloud unbind path and false the fcloud user path; both POST the
        // same account body.
        if(is_remote){
            return request.ReadResponseContent(request.path("/ucloud/https/encrypt/user/bind/unbind.do")
                    .ContentJson().postJson(requestData),
                    NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/fcloud/1.0/user")
                    .ContentJson().postJson(requestData),
                    NoBodyResponse.class);
        }

    }
}
