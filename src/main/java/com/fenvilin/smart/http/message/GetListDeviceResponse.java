/*
 * Response carrying a list of ListDevice entries; the list is null until set and is returned by
 * reference.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.ListDevice;

import java.util.List;

public class GetListDeviceResponse extends ResponseMessage {

    private List<ListDevice> list;

    public List<ListDevice> getList() {
        return list;
    }

    public void setList(List<ListDevice> list) {
        this.list = list;
    }
}
