package com.fenvilin.smart.http.message;

/**
 * url comes from the reply; filePath and size are set by the listener to tell which file it is.
 */
public class GetStreamURLResponse extends ResponseMessage {
    private String url;
    private String filePath;
    private String size;

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
