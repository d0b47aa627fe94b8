/*
 * Sends a file path and an offset as a JSON POST to the file endpoint and parses the reply as an
 * UploadMetaResponse. Each SetRequestData call builds a new request, so execute sends whichever
 * path and offset were set last.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.DownLoadRequest;
import com.fenvilin.smart.http.message.UploadMetaResponse;

public class DownLoad implements FmsHttpCommand<UploadMetaResponse>
{

    private DownLoadRequest requestData;
    public void SetRequestData(String strPath, String offset)
    {
        requestData = new DownLoadRequest();
        requestData.setPath(strPath);
        requestData.setOffset(offset);
    }

    @Override
    public UploadMetaResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().postJson(requestData), UploadMetaResponse.class);
    }
}
