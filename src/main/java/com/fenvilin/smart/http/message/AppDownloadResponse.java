/*
 * Response that adds a single package path string to the fields inherited from ResponseMessage.
 */
package com.fenvilin.smart.http.message;

public class AppDownloadResponse extends ResponseMessage {

    private String pkgpath;

    public String getPkgpath() {
        return pkgpath;
    }

    public void setPkgpath(String pkgpath) {
        this.pkgpath = pkgpath;
    }
}
