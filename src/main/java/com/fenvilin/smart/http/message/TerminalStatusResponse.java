/*
 * Reply holding a can_blacklist string and a list of TerminalInfo. It has only getters, so both
 * fields stay null unless something outside the class sets them.
 */
package com.fenvilin.smart.http.message;

import com.fenvilin.smart.entity.TerminalInfo;

import java.util.List;

public class TerminalStatusResponse extends ResponseMessage {
    private String can_blacklist;
    private List<TerminalInfo> list;

    public String getCan_blacklist() {
        return can_blacklist;
    }

    public List<TerminalInfo> getList() {
        return list;
    }
}
