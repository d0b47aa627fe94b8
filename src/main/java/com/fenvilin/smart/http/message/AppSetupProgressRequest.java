/*
 * Asks for the setup progress of one app, named by app_id and version; unset fields are omitted.
 */
package com.fenvilin.smart.http.message;

public class AppSetupProgressRequest extends RequestMessage {
    private String app_id;
    private String version;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
