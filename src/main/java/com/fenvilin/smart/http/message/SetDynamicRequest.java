/*
 * Extends RequestMessage with a String is_defined_dns flag and two DNS strings, dns and dns_b;
 * nothing here links the flag to the addresses.
 */
package com.fenvilin.smart.http.message;

public class SetDynamicRequest extends RequestMessage {

	private String is_defined_dns;
	private String dns;
	private String dns_b;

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

	public String getIs_defined_dns() {
		return is_defined_dns;
	}

	public void setIs_defined_dns(String is_defined_dns) {
		this.is_defined_dns = is_defined_dns;
	}
}
