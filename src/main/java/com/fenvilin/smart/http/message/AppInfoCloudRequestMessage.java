/*
 * Plain holder for four language and platform strings. Unlike AppInfoRequestMessage it extends
 * nothing, so it carries none of RequestMessage's fields. Getters and setters pass values through
 * unchanged, and every field reads null until it is set.
 */
package com.fenvilin.smart.http.message;

public class AppInfoCloudRequestMessage {

    private String phone_language;

    private String platform_language;

    private String platform;

    private String platform_version;

    public String getPlatform_version() {
        return platform_version;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public String getPlatform_language() {
        return platform_language;
    }

    public void setPlatform_language(String platform_language) {
        this.platform_language = platform_language;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPhone_language() {
        return phone_language;
    }

    public void setPhone_language(String phone_language) {
        this.phone_language = phone_language;
    }
}
