/*
 * Body with a control value and download and upload limits for one app_id. It also carries
 * RequestMessage's fields, and Gson omits any field left null.
 */
package com.fenvilin.smart.http.message;

public class AppControlRequest extends RequestMessage {
    private String app_id;
    private String control;
    private String limit_download;
    private String limit_upload;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setLimit_download(String limit_download) {
        this.limit_download = limit_download;
    }

    public void setLimit_upload(String limit_upload) {
        this.limit_upload = limit_upload;
    }
}
