/*
 * Callback for a command's parsed response; it receives null when the request failed.
 */
package com.fenvilin.smart.http.client;

public interface ResponseListener {

    public <T> void OnResponse(T response);

}
