/*
 * Standalone holder for one portrait id string; it extends no message base class.
 */
package com.fenvilin.smart.http.message;

public class DownloadPortraitRequest {
    private String portrait_id;

    public String getPortrait_id() {
        return portrait_id;
    }

    public void setPortrait_id(String portrait_id) {
        this.portrait_id = portrait_id;
    }
}
