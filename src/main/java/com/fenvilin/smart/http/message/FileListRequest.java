/*
 * Listing request for path, with the sort given by by and order and the window given by limit and
 * offset. All of them are strings, and Gson leaves out any that stays null.
 */
package com.fenvilin.smart.http.message;

public class FileListRequest extends RequestMessage {
    private String path;
    private String by;
    private String order;
    private String limit;
    private String offset;

    public void setPath(String path) {
        this.path = path;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }
}
