/*
 * Admin password change body; the field names are the JSON keys.
 */
package com.fenvilin.smart.http.message;

public class AdminPasswordChangeRequest extends RequestMessage {
    private String old_password;
    private String new_password;
    /**
     * An int is never null, so it is always sent, as 0 unless set.
     */
    private int encryptflag;

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public void setEncryptflag(int encryptflag) {
        this.encryptflag = encryptflag;
    }
}
