/*
 * Response holding a list of RouterFileInfo entries together with task id, offset and directory
 * path strings. The list is stored by reference, so changes a caller makes to it show through
 * getList. The offset stays a string and needs parsing before any arithmetic.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.RouterFileInfo;

import java.util.List;

public class FileListResponse extends ResponseMessage {

    private String task_id;

    private String offset;

    private String dir_path;

    private List<RouterFileInfo> list;

    public List<RouterFileInfo> getList() {
        return list;
    }

    public void setList(List<RouterFileInfo> list) {
        this.list = list;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getDir_path() {
        return dir_path;
    }

    public void setDir_path(String dir_path) {
        this.dir_path = dir_path;
    }
}
