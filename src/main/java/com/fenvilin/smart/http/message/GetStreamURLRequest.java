/*
 * Names the file by path; carries no token or method fields.
 */
package com.fenvilin.smart.http.message;

public class GetStreamURLRequest {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
