package com.fenvilin.smart.http.message;

public class GetNetTypeDetectResponse extends ResponseMessage {
    /**
     * netType values: no WAN link, or an address got by DHCP ("1", as network_type's dynamic IP).
     */
    public static final String NETTYPE_DISCONNECT = "-1";
    public static final String NETTYPE_DHCP = "1";

    private String netType;

    public String getNetType() {
        return netType;
    }
}
