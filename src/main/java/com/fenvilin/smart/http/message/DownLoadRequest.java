/*
 * Not a RequestMessage, so its body carries only path and offset, with no token or method.
 */
package com.fenvilin.smart.http.message;

public class DownLoadRequest {
    private String path;
    private String offset;

    public void setPath(String path) {
        this.path = path;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
}
