/*
 * Sent with resid and ip, plus RequestMessage's token and method.
 */
package com.fenvilin.smart.http.message;

public class RemoteUploadFileEndRequest extends RequestMessage {
    private String resid;
    private String ip;

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
