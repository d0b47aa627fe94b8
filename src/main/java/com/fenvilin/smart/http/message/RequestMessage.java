package com.fenvilin.smart.http.message;

/**
 * Token and method of a call; they travel in the body of relayed (remote) requests. Gson leaves
 * out null fields.
 */
public class RequestMessage {
    private String access_token;
    private String method;
    private String task_id;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }
}
