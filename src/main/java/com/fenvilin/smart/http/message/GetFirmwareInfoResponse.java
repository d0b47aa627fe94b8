/*
 * Firmware info reply: version and change_log, each null when the JSON lacks that key.
 */
package com.fenvilin.smart.http.message;

public class GetFirmwareInfoResponse extends ResponseMessage {
    private String version;
    private String change_log;

    public String getVersion() {
        return version;
    }

    public String getChange_log() {
        return change_log;
    }
}
