/*
 * Request that adds one close_led string to the fields inherited from RequestMessage.
 */
package com.fenvilin.smart.http.message;

public class LedControlRequest extends RequestMessage {

    private String close_led;

    public String getClose_led() {
        return close_led;
    }

    public void setClose_led(String close_led) {
        this.close_led = close_led;
    }
}
