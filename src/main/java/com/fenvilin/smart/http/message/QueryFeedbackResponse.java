/*
 * Feedback query reply: total as a string and the QueryFeedback entries, with list null when the
 * JSON has no list.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.QueryFeedback;

import java.util.List;

public class QueryFeedbackResponse extends ResponseMessage {
    private String total;
    private List<QueryFeedback> list;

    public String getTotal() {
        return total;
    }

    public List<QueryFeedback> getList() {
        return list;
    }
}
