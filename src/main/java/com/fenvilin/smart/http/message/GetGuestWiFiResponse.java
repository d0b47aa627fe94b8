/*
 * Response holding guest Wi-Fi settings as strings: two network names, crypt type, password,
 * enable value and on-duration.
 */
package com.fenvilin.smart.http.message;

public class GetGuestWiFiResponse extends ResponseMessage {
    /**
     * name and name_5g start with fixed default names, so an instance whose names are never set
     * still returns them instead of null. The other four fields have no default and read null.
     */
    private String name = "STRONG_WiFi-Guest";

    private String name_5g = "STRONG_WiFi-Guest_5G";

    private String crypt_type;

    private String password;

    private String enable_wifi;

    private String on_duration;

    public String getEnable_wifi() {
        return enable_wifi;
    }

    public void setEnable_wifi(String enable_wifi) {
        this.enable_wifi = enable_wifi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCrypt_type() {
        return crypt_type;
    }

    public void setCrypt_type(String crypt_type) {
        this.crypt_type = crypt_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOn_duration() {
        return on_duration;
    }

    public void setOn_duration(String on_duration) {
        this.on_duration = on_duration;
    }

    public String getName_5g() {
        return name_5g;
    }

    public void setName_5g(String name_5g) {
        this.name_5g = name_5g;
    }
}
