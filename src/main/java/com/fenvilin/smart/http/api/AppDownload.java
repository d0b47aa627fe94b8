/*
 * Asks the router to download one app version. SetRequestData must run before execute. It stores
 * the app id, version, download uid, token and method in an AppDownloadRequest and remembers the
 * route. execute posts the JSON to /fcloud/1.0/router when local or to the remote-control relay
 * path when remote, parsing the reply as AppDownloadResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.AppDownloadRequest;
import com.fenvilin.smart.http.message.AppDownloadResponse;

public class AppDownload implements FmsHttpCommand<AppDownloadResponse> {

    private AppDownloadRequest requestData;

    private boolean is_remote;

    /**
     * appDownloadUid becomes the request's app_download_uid; every argument is copied unchanged.
     */
    public void SetRequestData(String app_id, String version, String appDownloadUid, boolean is_remote, String access_token, String method) {
        requestData = new AppDownloadRequest();
        requestData.setApp_id(app_id);
        requestData.setVersion(version);
        requestData.setApp_download_uid(appDownloadUid);
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public AppDownloadResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/router").ContentJson()
                            .postJson(this.requestData),
                    AppDownloadResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                            .postJson(this.requestData),
                    AppDownloadResponse.class);
        }

    }
}
