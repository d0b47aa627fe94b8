/*
 * Sends a rename request for a file as JSON through the shared FmsCloudRequest, either to the
 * local file endpoint or to the remote-control relay. SetRequestData must run before execute,
 * because execute reads the stored request and the is_remote flag.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.RenameRequest;

public class Rename implements FmsHttpCommand<NoBodyResponse> {
    private RenameRequest requestData;
    private boolean is_remote;

    /**
     * Each call builds a fresh RenameRequest, so values from an earlier call never leak into the
     * next one.
     */
    public void SetRequestData(boolean is_remote, String access_token, String method, String oldPath, String newPath) {
        requestData = new RenameRequest();
        requestData.setOld_path(oldPath);
        requestData.setNew_path(newPath);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // Both branches POST the same requestData body and parse the reply as NoBodyResponse; only
        // the target path differs.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().postJson(requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
