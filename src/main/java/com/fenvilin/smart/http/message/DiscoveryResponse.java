/*
 * Response describing a discovered device with ten string fields: two names, two entry strings,
 * two MAC strings, a configuration marker, old and new version strings and a router id. Nothing is
 * derived or checked; each getter returns exactly what its setter last stored, or null.
 */
package com.fenvilin.smart.http.message;

public class DiscoveryResponse extends ResponseMessage {

    private String name;

    private String sysentry;

    /**
     * Independent of terminal_mac below; setting one MAC field never changes the other.
     */
    private String mac;

    private String file_entry;

    /**
     * A string rather than a boolean, so callers compare its text and must allow for null.
     */
    private String has_config;

    private String router_name;

    /**
     * old_version and new_version are stored side by side but never compared here, so any decision
     * on whether they differ is left to callers.
     */
    private String old_version;

    private String new_version;

    private String terminal_mac;

    private String router_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSysentry() {
        return sysentry;
    }

    public void setSysentry(String sysentry) {
        this.sysentry = sysentry;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFile_entry() {
        return file_entry;
    }

    public void setFile_entry(String file_entry) {
        this.file_entry = file_entry;
    }

    public String getHas_config() {
        return has_config;
    }

    public void setHas_config(String has_config) {
        this.has_config = has_config;
    }

    public String getRouter_name() {
        return router_name;
    }

    public void setRouter_name(String router_name) {
        this.router_name = router_name;
    }

    public String getOld_version() {
        return old_version;
    }

    public void setOld_version(String old_version) {
        this.old_version = old_version;
    }

    public String getNew_version() {
        return new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public String getTerminal_mac() {
        return terminal_mac;
    }

    public void setTerminal_mac(String terminal_mac) {
        this.terminal_mac = terminal_mac;
    }

    public String getRouter_id() {
        return router_id;
    }

    public void setRouter_id(String router_id) {
        this.router_id = router_id;
    }
}
