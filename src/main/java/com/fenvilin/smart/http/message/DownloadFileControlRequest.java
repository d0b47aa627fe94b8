/*
 * Applies one action to every id in resid; the list goes out as a JSON array of strings.
 */
package com.fenvilin.smart.http.message;

import java.util.List;

public class DownloadFileControlRequest extends RequestMessage {
    private List<String> resid;
    private String action;

    public void setResid(List<String> resid) {
        this.resid = resid;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
