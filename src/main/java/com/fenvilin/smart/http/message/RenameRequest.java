/*
 * Rename body with old_path and new_path; either one left null is omitted from the JSON.
 */
package com.fenvilin.smart.http.message;

public class RenameRequest extends RequestMessage {
    private String old_path;
    private String new_path;

    public void setOld_path(String old_path) {
        this.old_path = old_path;
    }

    public void setNew_path(String new_path) {
        this.new_path = new_path;
    }
}
