/*
 * Holds one account string, set only through its setter. It does not extend RequestMessage.
 */
package com.fenvilin.smart.http.message;

public class UNBindRequest {
    private String account;

    public void setAccount(String account) {
        this.account = account;
    }
}
