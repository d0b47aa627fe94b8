/*
 * Body listing the Path entries to delete; Gson writes each Path as an object in the list array.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.Path;

import java.util.List;

public class DeleteRequest extends RequestMessage {
    private List<Path> list;

    public void setList(List<Path> list) {
        this.list = list;
    }
}
