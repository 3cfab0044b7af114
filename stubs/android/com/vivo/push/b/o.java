/*
 * Stand-in for the vivo push SDK's tag-list answer (not served by any registry), written from
 * com.vivo.push.c.m_2's calls: the result code, the tags and the request's id.
 */
package com.vivo.push.b;

import java.util.List;

public class o {
    private final int code;
    private final List<String> tags;
    private final String requestId;

    public o(int code, List<String> tags, String requestId) {
        this.code = code;
        this.tags = tags;
        this.requestId = requestId;
    }

    public int h() {
        return code;
    }

    public List<String> d() {
        return tags;
    }

    public String g() {
        return requestId;
    }
}
