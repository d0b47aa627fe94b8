/*
 * A ResponseMessage subtype that adds a single album_path string, read and written through plain
 * accessors.
 */
package com.fenvilin.smart.http.message;

public class QueryAlbumPathResponse extends ResponseMessage {
    private String album_path;

    public String getAlbum_path() {
        return album_path;
    }

    public void setAlbum_path(String album_path) {
        this.album_path = album_path;
    }
}
