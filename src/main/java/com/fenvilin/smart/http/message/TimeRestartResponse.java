/*
 * Reply with the same four string fields as TimeRestartRequest, read through getters only. A field
 * that was never set reads as null.
 */
package com.fenvilin.smart.http.message;

public class TimeRestartResponse extends ResponseMessage {
    private String start_h;
    private String start_m;
    private String repeat_day;
    private String enable_restart;

    public String getStart_h() {
        return start_h;
    }

    public String getStart_m() {
        return start_m;
    }

    public String getRepeat_day() {
        return repeat_day;
    }

    public String getEnable_restart() {
        return enable_restart;
    }
}
