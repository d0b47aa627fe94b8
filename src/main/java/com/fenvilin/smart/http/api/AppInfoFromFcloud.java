/*
 * Fetches an app list described by platform, platform version and platform language. Unlike the
 * token-based commands, it sets no access token or method. SetRequestData fills the message and
 * the route flag. execute posts the JSON to /fcloud/1.0/router when local or to
 * /appmgt/uclient/app_list.do when remote, parsing AppInfoResponse either way.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.AppInfoCloudRequestMessage;
import com.fenvilin.smart.http.message.AppInfoResponse;

public class AppInfoFromFcloud implements FmsHttpCommand<AppInfoResponse> {

    private AppInfoCloudRequestMessage data;

    private boolean isRemote;

    public void SetRequestData(String platform_version, String platform_language, String platform, boolean isRemote){
        data = new AppInfoCloudRequestMessage();
        data.setPlatform_version(platform_version);
        data.setPlatform_language(platform_language);
        data.setPlatform(platform);
        // Phone language is fixed to "EN" here too, independent of platform_language.
        data.setPhone_language("EN");
        this.isRemote = isRemote;
    }

    @Override
    public AppInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!isRemote){
            return request.ReadResponseContent(
                    request.path("/fcloud/1.0/router").ContentJson()
                            .postJson(this.data),
                    AppInfoResponse.class);
        }else{
            return request.ReadResponseContent(
                    request.path("/appmgt/uclient/app_list.do").ContentJson()
                            .postJson(this.data),
                    AppInfoResponse.class);
        }

    }
}
