/*
 * Request carrying start_h, start_m, repeat_day and enable_restart as strings. Each setter stores
 * its value as given, with no range or format check.
 */
package com.fenvilin.smart.http.message;

public class TimeRestartRequest extends RequestMessage {
    private String start_h;
    private String start_m;
    private String repeat_day;
    private String enable_restart;

    public void setStart_h(String start_h) {
        this.start_h = start_h;
    }

    public void setStart_m(String start_m) {
        this.start_m = start_m;
    }

    public void setRepeat_day(String repeat_day) {
        this.repeat_day = repeat_day;
    }

    public void setEnable_restart(String enable_restart) {
        this.enable_restart = enable_restart;
    }
}
