/*
 * Holds three strings: account, admin password and router id. It extends neither RequestMessage
 * nor ResponseMessage, so nothing else travels with it, and each setter stores exactly the value
 * it is given.
 */
package com.fenvilin.smart.http.message;

public class BindRequest {

    private String account;  //账户

    private String admin_password; //管理员密码

    private String router_id;    //路由器id

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAdmin_password() {
        return admin_password;
    }

    public void setAdmin_password(String admin_password) {
        this.admin_password = admin_password;
    }

    public String getRouter_id() {
        return router_id;
    }

    public void setRouter_id(String router_id) {
        this.router_id = router_id;
    }
}
