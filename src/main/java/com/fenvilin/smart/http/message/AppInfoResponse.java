/*
 * Reply read by Gson: a list of AppInfo and a model. list stays null when the reply has no list
 * key.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.AppInfo;

import java.util.List;

public class AppInfoResponse extends ResponseMessage {
    private List<AppInfo> list;
    private String model;

    public List<AppInfo> getList() {
        return list;
    }

    public String getModel() {
        return model;
    }
}
