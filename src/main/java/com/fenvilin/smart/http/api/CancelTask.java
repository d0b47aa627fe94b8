/*
 * Cancels a task identified by its task id. SetRequestData fills a plain RequestMessage with the
 * task id, token and method, and records the route. execute must follow it. It posts the JSON to
 * /fcloud/1.0/file when local or to the remote-control relay path when remote, and reads an
 * empty-bodied response.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RequestMessage;

public class CancelTask implements FmsHttpCommand<NoBodyResponse> {
    private RequestMessage requestData;

    private boolean is_remote;

    /**
     * The task id is the last parameter, after the token and method.
     */
    public void SetRequestData(boolean is_remote, String access_token, String method, String task_id){
        this.requestData = new RequestMessage();
        requestData.setTask_id(task_id);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/file").ContentJson()
                            .postJson(this.requestData),
                    NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    NoBodyResponse.class);
        }

    }
}
