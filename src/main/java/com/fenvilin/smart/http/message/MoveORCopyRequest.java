/*
 * Holds a list of MoveORCopyParam items as a RequestMessage subtype, so one request carries many
 * items through plain accessors.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.MoveORCopyParam;

import java.util.List;

public class MoveORCopyRequest extends RequestMessage {
    private List<MoveORCopyParam> list;

    public List<MoveORCopyParam> getList() {
        return list;
    }

    public void setList(List<MoveORCopyParam> list) {
        this.list = list;
    }
}
