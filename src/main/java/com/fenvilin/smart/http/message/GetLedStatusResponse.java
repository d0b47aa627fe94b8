/*
 * Response that adds a single LED status string to the fields inherited from ResponseMessage.
 */
package com.fenvilin.smart.http.message;

public class GetLedStatusResponse extends ResponseMessage {

    private String led_status;

    public String getLed_status() {
        return led_status;
    }

    public void setLed_status(String led_status) {
        this.led_status = led_status;
    }
}
