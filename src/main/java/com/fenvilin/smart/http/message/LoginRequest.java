/*
 * Login body with account and password plus ttype, ostype, osversion, t_company, deviceid and mac.
 * It does not extend RequestMessage, so the body has no access_token, method or task_id. Gson
 * leaves out any field that is still null.
 */
package com.fenvilin.smart.http.message;

public class LoginRequest {
    private String account;
    private String password;
    private String ttype;
    private String ostype;
    private String osversion;
    private String t_company;
    private String deviceid;
    private String mac;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public void setT_company(String t_company) {
        this.t_company = t_company;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
