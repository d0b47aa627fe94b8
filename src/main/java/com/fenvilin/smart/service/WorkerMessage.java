/*
 * Holds one HTTP command together with the client that executes it and the listener for its
 * response, as one unit of work for WorkerService.
 */
package com.fenvilin.smart.service;

import com.fenvilin.smart.http.client.FmsHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.HttpResponse;

public class WorkerMessage {
    private FmsHttpCommand command;
    private FmsHttpClient httpClient;
    /**
     * WorkerService starts this listener's timer before execution, and calls OnResponse(null) on
     * it if the message is dropped from a full stack.
     */
    private HttpResponse resListener;

    public HttpResponse getResListener() {
        return resListener;
    }

    public void setResListener(HttpResponse resListener) {
        this.resListener = resListener;
    }

    public FmsHttpCommand getCommand() {
        return command;
    }

    public void setCommand(FmsHttpCommand command) {
        this.command = command;
    }

    public FmsHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(FmsHttpClient httpClient) {
        this.httpClient = httpClient;
    }

}
