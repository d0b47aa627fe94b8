/*
 * Standalone reply, not a ResponseMessage, that gives an int status, a portrait_id and a msg
 * through getters. An unset status reads 0.
 */
package com.fenvilin.smart.http.message;

public class UploadPortraitResponse {
    private int status;
    private String portrait_id;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getPortrait_id() {
        return portrait_id;
    }

    public String getMsg() {
        return msg;
    }
}
