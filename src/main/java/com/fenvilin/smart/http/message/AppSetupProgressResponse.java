/*
 * Setup progress reply; progress and percent stay the strings the JSON gives.
 */
package com.fenvilin.smart.http.message;

public class AppSetupProgressResponse extends ResponseMessage {
    private String progress;
    private String percent;

    public String getProgress() {
        return progress;
    }

    public String getPercent() {
        return percent;
    }
}
