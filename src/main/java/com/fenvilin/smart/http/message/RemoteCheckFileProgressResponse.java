/*
 * Extends ResponseMessage with FileResourceInfo records stored in the field sqlist but exposed as
 * the list property through getList and setList.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.FileResourceInfo;

import java.util.List;

public class RemoteCheckFileProgressResponse extends ResponseMessage {
    private List<FileResourceInfo> sqlist;

    public List<FileResourceInfo> getList() {
        return sqlist;
    }

    public void setList(List<FileResourceInfo> sqlist) {
        this.sqlist = sqlist;
    }

}
