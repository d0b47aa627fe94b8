/*
 * Sends one sleep schedule entry to the router API: start and end hour and minute, plus repeat
 * days. SetRequestData copies the HealthSleepItem into a HealthSleepItemRequest with the token and
 * method, and must run before execute. execute sends it as a JSON PUT to /fcloud/1.0/file when
 * local. When remote it sends a JSON POST to the remote-control relay path, and either way it
 * reads an empty-bodied response.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.entity.HealthSleepItem;
import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.HealthSleepItemRequest;
import com.fenvilin.smart.http.message.NoBodyResponse;

public class AddSleepItem implements FmsHttpCommand<NoBodyResponse> {

    private HealthSleepItemRequest requestData;
    private boolean is_remote;

    /**
     * Replaces any earlier request data, so one instance sends whatever was set last.
     */
    public void SetRequestData(HealthSleepItem healthSleepItem, boolean is_remote, String access_token, String method){
        requestData = new HealthSleepItemRequest();
        requestData.setStart_h(healthSleepItem.getStart_h());
        requestData.setStart_m(healthSleepItem.getStart_m());
        requestData.setEnd_h(healthSleepItem.getEnd_h());
        requestData.setEnd_m(healthSleepItem.getEnd_m());
        requestData.setRepeat_day(healthSleepItem.getRepeat_day());
        requestData.setAccess_token(access_token);
        requestData.setMethod(method);
        this.is_remote = is_remote;
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {
        if(!is_remote){
            return request.ReadResponseContent(request.path("/fcloud/1.0/file")
                    .ContentJson().putJson(this.requestData), NoBodyResponse.class);
        }else{
            return request.ReadResponseContent(request.path("/remotectrl/rctrl/user/client_rctrl_request.do")
                    .ContentJson().postJson(this.requestData), NoBodyResponse.class);
        }
    }
}
