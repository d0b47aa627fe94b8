/*
 * Names the folder to create by path, alongside the inherited token fields.
 */
package com.fenvilin.smart.http.message;

public class MkdirRequest extends RequestMessage {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
