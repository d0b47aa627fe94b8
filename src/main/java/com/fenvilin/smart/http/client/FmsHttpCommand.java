/*
 * Single request step: it sends over a prepared request and returns the parsed reply.
 */
package com.fenvilin.smart.http.client;

public interface FmsHttpCommand<Response> {
	Response execute(FmsAbstractHttpClient.FmsCloudRequest request);
}
