/*
 * Response holding seven strings: access token, portrait id, ttl, router MAC, route_online, secret
 * key and router name. Getters return exactly what setters stored and nothing is derived or
 * validated, so each field reads null until set.
 */
package com.fenvilin.smart.http.message;

public class LoginResponse extends ResponseMessage {
    
    private String access_token;

    private String portrait_id;
    
    /**
     * Kept as a string with no unit stated here, so parse it before comparing or adding it to
     * times.
     */
    private String ttl;

    private String router_mac;

    /**
     * A string, not a boolean, with no default, so check it null-safely before comparing its text.
     */
    private String route_online;

    private String secret_key;

    private String router_name; //路由器名字

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getTtl() {
        return ttl;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public String getRouter_mac() {
        return router_mac;
    }

    public void setRouter_mac(String router_mac) {
        this.router_mac = router_mac;
    }

    public String getRoute_online() {
        return route_online;
    }

    public void setRoute_online(String route_online) {
        this.route_online = route_online;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getPortrait_id() {
        return portrait_id;
    }

    public void setPortrait_id(String portrait_id) {
        this.portrait_id = portrait_id;
    }

    public String getRouter_name() {
        return router_name;
    }

    public void setRouter_name(String router_name) {
        this.router_name = router_name;
    }
}
