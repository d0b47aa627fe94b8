/*
 * Carries a static network setup as five strings: ip_address, subnet_mask, default_gateway, dns
 * and dns_b. Each setter stores its value as given, with no check, and the class offers no
 * getters.
 */
package com.fenvilin.smart.http.message;

public class SetStaticIPRequest extends RequestMessage {
    private String default_gateway;
    private String dns;
    private String dns_b;
    private String ip_address;
    private String subnet_mask;

    public void setDefault_gateway(String default_gateway) {
        this.default_gateway = default_gateway;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setDns_b(String dns_b) {
        this.dns_b = dns_b;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setSubnet_mask(String subnet_mask) {
        this.subnet_mask = subnet_mask;
    }
}
