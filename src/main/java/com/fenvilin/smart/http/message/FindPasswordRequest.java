/*
 * Body for resetting a password by phone with a code. It is not a RequestMessage, so it sends no
 * token or method.
 */
package com.fenvilin.smart.http.message;

public class FindPasswordRequest {
    private String phone;
    private String password;
    private String code;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
