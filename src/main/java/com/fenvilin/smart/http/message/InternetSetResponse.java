/*
 * Response that adds one string, is_restart_network, to the inherited fields; it reads null until
 * set, so compare it null-safely.
 */
package com.fenvilin.smart.http.message;

public class InternetSetResponse extends ResponseMessage {

    private String is_restart_network;

    public String getIs_restart_network() {
        return is_restart_network;
    }

    public void setIs_restart_network(String is_restart_network) {
        this.is_restart_network = is_restart_network;
    }
}
