/*
 * Wraps a list of GenerateRequest objects. It extends no base class and holds the list by
 * reference.
 */
package com.fenvilin.smart.http.message;

import java.util.List;

public class GenerateListRequest {

    private List<GenerateRequest> list;

    public List<GenerateRequest> getList() {
        return list;
    }

    public void setList(List<GenerateRequest> list) {
        this.list = list;
    }
}
