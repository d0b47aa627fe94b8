/*
 * Dial settings body: account and password, dns and dns_b, and is_defined_dns, all strings. It
 * extends RequestMessage, so a token and method can go with it, and Gson omits null fields.
 */
package com.fenvilin.smart.http.message;

public class SetDialRequest extends RequestMessage {
    private String account;
    private String password;
    private String dns;
    private String dns_b;
    private String is_defined_dns;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setDns_b(String dns_b) {
        this.dns_b = dns_b;
    }

    public void setIs_defined_dns(String is_defined_dns) {
        this.is_defined_dns = is_defined_dns;
    }
}
