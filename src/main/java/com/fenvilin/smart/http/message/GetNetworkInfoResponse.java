/*
 * Response holding the router's internet settings as strings: connection type with its account and
 * password, address, mask, gateway, primary and backup DNS, and the LAN address. It also holds two
 * parallel sets of user-defined DNS values, one plain and one with a _dhcp suffix. Every setter
 * stores its value as given and every getter returns it unchanged, so no address format or flag
 * value is checked here.
 */
package com.fenvilin.smart.http.message;

public class GetNetworkInfoResponse extends ResponseMessage {

    private String network_type; //上网方式
    private String account; //账号
    private String password; //密码
    private String ip_address; //ip地址
    /**
     * Stored as text like the address fields around it; nothing here checks that it is a valid
     * mask.
     */
    private String subnet_mask;
    private String default_gateway;
    private String dns; //DNS服务器
    private String dns_b; //备用
    private String lan_gateway; //LAN口地址

    /**
     * The only field with a default, so an instance that never has it set reports "0".
     * is_defined_dns_dhcp below has no default and reads null in the same case, so compare it
     * null-safely, for example "0".equals(value).
     */
    private String is_defined_dns = "0";

    /**
     * defined_dns and defined_dns_b sit with is_defined_dns, and the _dhcp fields sit with
     * is_defined_dns_dhcp, by name only; nothing here links or checks them together.
     */
    private String defined_dns;

    private String defined_dns_b;

    private String defined_dns_dhcp;

    private String defined_dns_b_dhcp;

    private String is_defined_dns_dhcp;


    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getSubnet_mask() {
        return subnet_mask;
    }

    public void setSubnet_mask(String subnet_mask) {
        this.subnet_mask = subnet_mask;
    }

    public String getDefault_gateway() {
        return default_gateway;
    }

    public void setDefault_gateway(String default_gateway) {
        this.default_gateway = default_gateway;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getDns_b() {
        return dns_b;
    }

    public void setDns_b(String dns_b) {
        this.dns_b = dns_b;
    }

    public String getLan_gateway() {
        return lan_gateway;
    }

    public void setLan_gateway(String lan_gateway) {
        this.lan_gateway = lan_gateway;
    }

    public String getDefined_dns() {
        return defined_dns;
    }

    public void setDefined_dns(String defined_dns) {
        this.defined_dns = defined_dns;
    }

    public String getDefined_dns_b() {
        return defined_dns_b;
    }

    public void setDefined_dns_b(String defined_dns_b) {
        this.defined_dns_b = defined_dns_b;
    }

    public String getIs_defined_dns() {
        return is_defined_dns;
    }

    public void setIs_defined_dns(String is_defined_dns) {
        this.is_defined_dns = is_defined_dns;
    }

    public String getDefined_dns_dhcp() {
        return defined_dns_dhcp;
    }

    public void setDefined_dns_dhcp(String defined_dns_dhcp) {
        this.defined_dns_dhcp = defined_dns_dhcp;
    }

    public String getDefined_dns_b_dhcp() {
        return defined_dns_b_dhcp;
    }

    public void setDefined_dns_b_dhcp(String defined_dns_b_dhcp) {
        this.defined_dns_b_dhcp = defined_dns_b_dhcp;
    }

    public String getIs_defined_dns_dhcp() {
        return is_defined_dns_dhcp;
    }

    public void setIs_defined_dns_dhcp(String is_defined_dns_dhcp) {
        this.is_defined_dns_dhcp = is_defined_dns_dhcp;
    }
}
