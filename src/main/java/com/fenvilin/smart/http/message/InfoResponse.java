/*
 * Response carrying a list of PartionInfo entries; the list is held by reference and is null until
 * set.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.PartionInfo;

import java.util.List;

public class InfoResponse extends ResponseMessage {

    private List<PartionInfo> list;

    public List<PartionInfo> getList() {
        return list;
    }

    public void setList(List<PartionInfo> list) {
        this.list = list;
    }
}
