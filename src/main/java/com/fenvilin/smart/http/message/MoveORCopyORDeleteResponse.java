/*
 * Reply to a move, copy or delete; task_id is read from the JSON.
 */
package com.fenvilin.smart.http.message;

public class MoveORCopyORDeleteResponse extends ResponseMessage {
    private String task_id;

    public String getTask_id() {
        return task_id;
    }
}
