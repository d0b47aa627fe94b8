/*
 * Body with ttype and deviceid added to RequestMessage's fields; null ones are omitted.
 */
package com.fenvilin.smart.http.message;

public class QueryAlbumPathRequest extends RequestMessage {
    private String ttype;
    private String deviceid;

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
