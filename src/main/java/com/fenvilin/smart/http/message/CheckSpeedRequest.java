/*
 * Request that adds one string, start_new_check, to the fields inherited from RequestMessage; it
 * reads null unless set.
 */
package com.fenvilin.smart.http.message;

public class CheckSpeedRequest extends RequestMessage {

    private String start_new_check;

    public String getStart_new_check() {
        return start_new_check;
    }

    public void setStart_new_check(String start_new_check) {
        this.start_new_check = start_new_check;
    }
}
