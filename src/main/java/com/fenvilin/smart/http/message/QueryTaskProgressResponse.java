/*
 * Task progress reply: progress, complete_size and size, all strings as sent, so a caller must
 * parse them before any arithmetic.
 */
package com.fenvilin.smart.http.message;

public class QueryTaskProgressResponse extends ResponseMessage {
    private String progress;
    private String complete_size;
    private String size;

    public String getProgress() {
        return progress;
    }

    public String getComplete_size() {
        return complete_size;
    }

    public String getSize() {
        return size;
    }
}
