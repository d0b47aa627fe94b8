/*
 * Submits a feedback report as one JSON POST to a single fixed endpoint and expects a
 * NoBodyResponse. There is no local or remote switch here. SetRequestData must run first, because
 * execute sends whatever requestData holds.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.SubmitFeedbackRequest;

public class SubmitFeedback implements FmsHttpCommand<NoBodyResponse> {
    private SubmitFeedbackRequest requestData;

    /**
     * The request carries six Strings. Problem class and text describe the issue, client version,
     * software name and platform describe the client, and router_id names the router.
     */
    public void SetRequestData(String problemClass, String problem, String clientVer, String softName, String clientPlatform, String router_id) {
        requestData = new SubmitFeedbackRequest();
        requestData.setRouter_id(router_id);
        requestData.setProblem(problem);
        requestData.setProblemClass(problemClass);
        requestData.setClientVer(clientVer);
        requestData.setSoftName(softName);
        requestData.setClientPlatform(clientPlatform);
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        // Always posts to this one path, regardless of any remote setting elsewhere.
        return request.ReadResponseContent(request.path("/fcloud/skyrouterSupport/submitFeedback.do").ContentJson().postJson(requestData), NoBodyResponse.class);
    }
}
