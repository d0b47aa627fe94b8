/*
 * Reply with resid, ip and path. Only resid and ip can be read back, while resid and path can also
 * be set by the caller.
 */
package com.fenvilin.smart.http.message;

public class RemoteRequestloadFileResponse extends ResponseMessage {
    private String resid;
    private String ip;
    private String path;

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getIp() {
        return ip;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
