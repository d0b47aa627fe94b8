/*
 * Registration body: account, password, deviceid and code. It is not a RequestMessage, so no token
 * or method goes in the body; null fields are omitted.
 */
package com.fenvilin.smart.http.message;

public class RegisterRequest {
    private String account;
    private String password;
    private String deviceid;
    private String code;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
