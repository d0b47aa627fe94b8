/*
 * Command that posts user profile fields (gender, birthday, nickname) to the ucloud user-info
 * update endpoint and expects an empty reply. It has no routing flag, and SetRequestData supplies
 * the body that execute sends.
 */
package com.fenvilin.smart.http.api;

import com.fenvilin.smart.http.client.FmsAbstractHttpClient;
import com.fenvilin.smart.http.client.FmsHttpCommand;
import com.fenvilin.smart.http.message.NoBodyResponse;
import com.fenvilin.smart.http.message.UpdateNickrNameRequest;

public class UpdateNickName implements FmsHttpCommand<NoBodyResponse> {

    private UpdateNickrNameRequest requestData;

    /**
     * Values are stored as given strings, with no date or gender format check.
     */
    public void SetRequestData(String gender, String birthday, String nickname){
        requestData = new UpdateNickrNameRequest();
        requestData.setGender(gender);
        requestData.setBirthday(birthday);
        requestData.setNickname(nickname);
    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest request) {

        return request.ReadResponseContent(request.path("/ucloud/https/encrypt/userinfo/updateuserinfo.do")
                .ContentJson().postJson(requestData),
                NoBodyResponse.class);

    }
}
