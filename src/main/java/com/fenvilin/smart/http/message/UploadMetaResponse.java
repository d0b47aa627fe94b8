/*
 * Reply carrying one filename string, read through its getter only.
 */
package com.fenvilin.smart.http.message;

public class UploadMetaResponse extends ResponseMessage {
    private String filename;

    public String getFilename() {
        return filename;
    }
}
