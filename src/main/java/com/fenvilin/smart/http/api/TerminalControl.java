/*
 * Sends per-device controls keyed by mac as a TerminalControlRequest and expects a NoBodyResponse.
 * Those controls are internet access, private and public storage access, download and upload
 * limits, and a name. Locally the JSON is PUT to the file endpoint. Remotely it is POSTed to the
 * relay. Call SetRequestData before execute.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.TerminalControlRequest;

public class TerminalControl implements FmsHttpCommand<NoBodyResponse> {
    private TerminalControlRequest requestData;
    private boolean is_remote;

    /**
     * Seven control Strings precede is_remote; the mac is the sixth of them. Limits and
     * permissions are passed as Strings with no numeric or boolean conversion.
     */
    public void SetRequestData(String can_internet, String can_store_private, String can_store_public, String limit_download,
                               String limit_upload, String mac, String name, boolean is_remote, String access_token, String method) {
        // A new request per call means earlier settings for another device are never resent.
        requestData = new TerminalControlRequest();
        requestData.setCan_internet(can_internet);
        requestData.setCan_store_private(can_store_private);
        requestData.setCan_store_public(can_store_public);
        requestData.setLimit_download(limit_download);
        requestData.setLimit_upload(limit_upload);
        requestData.setMac(mac);
        requestData.setName(name);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote=is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // The local path uses PUT and the relay path uses POST, both with the same requestData.
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().putJson(requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), NoBodyResponse.class);
        }
    }
}
