/*
 * Adds one string field, control, to the response fields inherited from ResponseMessage.
 */
package com.fenvilin.smart.http.message;

public class AppControlResponse extends ResponseMessage {

    private String control;

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }
}
