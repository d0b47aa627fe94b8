/*
 * Response carrying speed-test results as five strings: upload, download, maximum and average
 * speed plus the checking value. Values are kept as text, so any numeric use needs parsing by the
 * caller, and each one reads null if never set.
 */
package com.fenvilin.smart.http.message;

public class CheckSpeedResponse extends ResponseMessage {

    private String upload_speed;

    private String download_speed;

    /**
     * Stored as a string, not a boolean, so callers must compare its text.
     */
    private String checking;

    private String max_speed;

    private String average_speed;

    public String getUpload_speed() {
        return upload_speed;
    }

    public void setUpload_speed(String upload_speed) {
        this.upload_speed = upload_speed;
    }

    public String getDownload_speed() {
        return download_speed;
    }

    public void setDownload_speed(String download_speed) {
        this.download_speed = download_speed;
    }

    public String getChecking() {
        return checking;
    }

    public void setChecking(String checking) {
        this.checking = checking;
    }

    public String getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(String max_speed) {
        this.max_speed = max_speed;
    }

    public String getAverage_speed() {
        return average_speed;
    }

    public void setAverage_speed(String average_speed) {
        this.average_speed = average_speed;
    }
}
