/*
 * Body with only device_id; it carries no token or method fields.
 */
package com.fenvilin.smart.http.message;

public class RelateDeviceRequest {
    private String device_id;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
