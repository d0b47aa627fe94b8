/*
 * Body with path, quality, width and height, all strings. It is not a RequestMessage, so it
 * carries no token or method fields.
 */
package com.fenvilin.smart.http.message;

public class GenerateRequest {
    private String path;
    private String quality;
    private String width;
    private String height;

    public void setPath(String path) {
        this.path = path;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
