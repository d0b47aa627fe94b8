/*
 * Response with sleep settings: enable and intensity strings, a list of HealthSleepItem entries
 * and an LED enable string.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.HealthSleepItem;

import java.util.List;

public class GetHealthModeResponse extends ResponseMessage {

    /**
     * enable_sleep, intensity and enable_led default to "0", so they read "0" rather than null
     * when never set. list has no default and can be null, so check it before iterating.
     */
    private String enable_sleep = "0";//开启状态

    private String intensity = "0";//强度

    private List<HealthSleepItem> list;

    private String enable_led = "0";

    public String getEnable_sleep() {
        return enable_sleep;
    }

    public void setEnable_sleep(String enable_sleep) {
        this.enable_sleep = enable_sleep;
    }

    public String getIntensity() {
        return intensity;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }

    public List<HealthSleepItem> getList() {
        return list;
    }

    public void setList(List<HealthSleepItem> list) {
        this.list = list;
    }

    public String getEnable_led() {
        return enable_led;
    }

    public void setEnable_led(String enable_led) {
        this.enable_led = enable_led;
    }
}
