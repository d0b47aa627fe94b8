/*
 * Response whose single close_led string defaults to "0", so it reads null only if explicitly set
 * to null.
 */
package com.fenvilin.smart.http.message;

public class LedControlResponse extends ResponseMessage {

    private String close_led = "0";

    public String getClose_led() {
        return close_led;
    }

    public void setClose_led(String close_led) {
        this.close_led = close_led;
    }
}
