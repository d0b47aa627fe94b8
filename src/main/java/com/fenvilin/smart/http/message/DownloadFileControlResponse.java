/*
 * Response that adds a list of resid strings; the getter returns the same list reference it was
 * given.
 */
package com.fenvilin.smart.http.message;

import java.util.List;

public class DownloadFileControlResponse extends ResponseMessage {

    private List<String> resid;

    public List<String> getResid() {
        return resid;
    }

    public void setResid(List<String> resid) {
        this.resid = resid;
    }
}
