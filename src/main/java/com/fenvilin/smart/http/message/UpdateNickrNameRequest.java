/*
 * Carries gender, birthday and nickname as plain strings filled by setters, with no getters.
 * Unlike SetStaticIPRequest, it doesn't extend RequestMessage.
 */
package com.fenvilin.smart.http.message;

public class UpdateNickrNameRequest {
    private String gender;
    private String birthday;
    private String nickname;

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
