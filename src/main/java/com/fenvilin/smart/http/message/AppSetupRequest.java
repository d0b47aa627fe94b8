/*
 * Request that adds a package path string to the fields inherited from RequestMessage.
 */
package com.fenvilin.smart.http.message;

public class AppSetupRequest extends RequestMessage {

    private String pkgpath;

    public String getPkgpath() {
        return pkgpath;
    }

    public void setPkgpath(String pkgpath) {
        this.pkgpath = pkgpath;
    }
}
