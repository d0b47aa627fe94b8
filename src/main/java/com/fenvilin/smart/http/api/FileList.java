/*
 * Builds a file-listing query from a path, offset, sort field, order, limit and task id, plus a
 * token and method, and POSTs it as JSON, parsing the reply into FileListResponse. The stored flag
 * changes only the path: false selects the file endpoint and true the remote-control endpoint, and
 * the body is the same in both cases.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.FileListRequest;
import com.fenvilin.smart.http.message.FileListResponse;

public class FileList implements FmsHttpCommand<FileListResponse> {
    private FileListRequest requestData;
    private boolean is_remote;
    /**
     * Paging and sort values are strings and are stored without parsing or checks. Callers must
     * follow the parameter order shown, with offset before sort field, order and limit, which
     * differs from the order the setters run in.
     */
    public void SetRequestData(boolean isLocalServer,String access_token, String strMd, String strPath,
                               String strOff, String strBy, String strOrder, String strLimt,
                               String strTaskid)
    {
        requestData = new FileListRequest();
        requestData.setPath(strPath);
        requestData.setBy(strBy);
        requestData.setOrder(strOrder);
        requestData.setLimit(strLimt);
        requestData.setOffset(strOff);
        requestData.setTask_id(strTaskid);
        requestData.setAccess_token(access_token);
        requestData.setMethod(strMd);
        is_remote = isLocalServer;
    }
    @Override
    public FileListResponse execute(FmsAbstractHttpClient.FmsCloudRequest request)
    {
        if(!is_remote) {
            return request.ReadResponseContent(request.path("/fcloud/1.0/file").ContentJson().postJson(requestData), FileListResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson().postJson(requestData), FileListResponse.class);
        }
    }
}
