/*
 * Body naming an app by app_id and version plus an app_download_uid. Each field is sent under its
 * own name, or left out while null.
 */
package com.fenvilin.smart.http.message;

public class AppDownloadRequest extends RequestMessage {
    private String app_id;
    private String version;
    private String app_download_uid;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setApp_download_uid(String app_download_uid) {
        this.app_download_uid = app_download_uid;
    }
}
