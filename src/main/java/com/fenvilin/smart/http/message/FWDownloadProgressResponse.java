/*
 * Firmware download progress; percent stays the string the reply gives.
 */
package com.fenvilin.smart.http.message;

public class FWDownloadProgressResponse extends ResponseMessage {
    private String percent;

    public String getPercent() {
        return percent;
    }
}
