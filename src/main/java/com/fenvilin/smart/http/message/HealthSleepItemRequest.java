/*
 * One sleep-schedule item: id, start and end as separate hour and minute strings, repeat_day and
 * enable. Each goes out under its own field name and null ones are left out, so a partial item
 * sends only what was set.
 */
package com.fenvilin.smart.http.message;

public class HealthSleepItemRequest extends RequestMessage {
    private String id;
    private String start_h;
    private String start_m;
    private String end_h;
    private String end_m;
    private String repeat_day;
    private String enable;

    public void setId(String id) {
        this.id = id;
    }

    public void setStart_h(String start_h) {
        this.start_h = start_h;
    }

    public void setStart_m(String start_m) {
        this.start_m = start_m;
    }

    public void setEnd_h(String end_h) {
        this.end_h = end_h;
    }

    public void setEnd_m(String end_m) {
        this.end_m = end_m;
    }

    public void setRepeat_day(String repeat_day) {
        this.repeat_day = repeat_day;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
