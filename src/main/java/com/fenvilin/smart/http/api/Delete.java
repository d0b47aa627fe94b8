/*
 * Deletes a list of paths on the router's storage. SetRequestData puts the list, token and method
 * into a DeleteRequest and records the route, and must run before execute. execute posts the JSON
 * to /fcloud/1.0/file locally or to the remote-control relay path remotely, and parses the outcome
 * as MoveORCopyORDeleteResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.entity.Path;
import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.DeleteRequest;
import com.fenvilin.smart.http.message.MoveORCopyORDeleteResponse;

import java.util.List;

public class Delete implements FmsHttpCommand<MoveORCopyORDeleteResponse>
{
    private DeleteRequest requestData;

    private boolean is_remote;

    public void SetRequestData(boolean is_remote, String access_token, String method, List<Path> list){
        requestData = new DeleteRequest();
        requestData.setList(list);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public MoveORCopyORDeleteResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/file").ContentJson()
                            .postJson(this.requestData),
                    MoveORCopyORDeleteResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    MoveORCopyORDeleteResponse.class);
        }

    }
}
