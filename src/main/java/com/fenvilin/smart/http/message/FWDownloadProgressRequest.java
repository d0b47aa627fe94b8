/*
 * Asks for the download progress of the given firmware version.
 */
package com.fenvilin.smart.http.message;

public class FWDownloadProgressRequest extends RequestMessage {
    private String version;

    public void setVersion(String version) {
        this.version = version;
    }
}
