/*
 * Request that adds one logo id string to the fields inherited from RequestMessage.
 */
package com.fenvilin.smart.http.message;

public class DownloadAppLogoRequest extends RequestMessage {

    private String logo_uid;

    public String getLogo_uid() {
        return logo_uid;
    }

    public void setLogo_uid(String logo_uid) {
        this.logo_uid = logo_uid;
    }
}
