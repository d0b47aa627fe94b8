/*
 * User info reply; only nickname is read from the JSON.
 */
package com.fenvilin.smart.http.message;

public class GetUserInfoResponse extends ResponseMessage {
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
