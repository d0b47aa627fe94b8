/*
 * Posts a logo uid as a JSON body to the app-management logo download endpoint and parses the
 * reply as a DownLoadAppLogoResponse.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.DownLoadAppLogoResponse;
import com.fenvilin.smart.http.message.DownloadAppLogoRequest;

public class DownLoadAppLogo implements FmsHttpCommand<DownLoadAppLogoResponse> {
    private DownloadAppLogoRequest requestData;

    /**
     * The uid travels in the JSON body built here, so call this before execute; until then
     * requestData is still null.
     */
    public void SetRequestData(String strlogo_uid)
    {
        requestData = new DownloadAppLogoRequest();
        requestData.setLogo_uid(strlogo_uid);
    }
    @Override
    public DownLoadAppLogoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request){
        return request.ReadResponseContent(request.path("/appmgt/uclient/app_logo_download.do?logo_uid=").ContentJson().postJson(requestData), DownLoadAppLogoResponse.class);
    }
}
