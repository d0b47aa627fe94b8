/*
 * Sends an admin password change to the router as a JSON POST. It goes to /fcloud/1.0/user when
 * local, or to the remote-control relay path when remote. SetRequestData must be called first. It
 * builds the AdminPasswordChangeRequest and uses the cached router model to decide whether the
 * passwords are encoded.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.common.DataCache;
import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.AdminPasswordChangeRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class AdminPasswordChange implements FmsHttpCommand<NoBodyResponse>
{
    private AdminPasswordChangeRequest requestData;

    private boolean is_remote;

    public void SetRequestData(String oldPassword, String newPassword, boolean is_remote, String access_token, String method){
        requestData = new AdminPasswordChangeRequest();
        // The model comes from the router status held in DataCache. For "RN340" and "Router
        // 1200S", both passwords go through DataCache.selfEncode with the access token, and
        // encryptflag is set to 1. For any other model the passwords are sent as given and
        // encryptflag is not set.
        if("RN340".equals(DataCache.getInstance().getmRouterStatus().getModel()) || ("Router 1200S").equals(DataCache.getInstance().getmRouterStatus().getModel())){
        	requestData.setEncryptflag(1);
            requestData.setOld_password(DataCache.getInstance().selfEncode(oldPassword,access_token));
            requestData.setNew_password(DataCache.getInstance().selfEncode(newPassword,access_token));
        }else{
        	requestData.setOld_password(oldPassword);
            requestData.setNew_password(newPassword);
        }
        
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest httpRequest) {
        if(!is_remote){
            return httpRequest.ReadResponseContent(
                    httpRequest.path("/fcloud/1.0/user").ContentJson()
                            .postJson(this.requestData),
                    NoBodyResponse.class);
        }else {
            return httpRequest.ReadResponseContent(
                    httpRequest.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    NoBodyResponse.class);
        }

    }
}
