/*
 * Request that adds the phone language string to the fields inherited from RequestMessage.
 */
package com.fenvilin.smart.http.message;

public class AppInfoRequestMessage extends RequestMessage{

    private String phone_language;

    public String getPhone_language() {return phone_language;}

    public void setPhone_language(String phone_language) {this.phone_language = phone_language;}
}
