/*
 * Wraps a ServerResponse together with a tag and exposes parts of it; every getter dereferences
 * response, so response must not be null.
 */
package com.weltatix.jike.event;

import com.weltatix.jike.core.domain.ServerResponse;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.Nulls;

import java.util.List;

public class ResponseWrapper {
    private ServerResponse response;
    private String tag;

    public ResponseWrapper(ServerResponse response, String tag) {
        this.response = response;
        this.tag = tag;
    }

    /**
     * Returns the response's code, not a separate message field, passed through
     * Nulls.stringOrEmpty.
     */
    public String getMessage() {
        return Nulls.stringOrEmpty(this.response.getCode());
    }

    public List<String> getCodes() {
        return this.response.getCodes();
    }

    public <T> T getAlert(Class<T> clazz) {
        if (this.response.getAlert() == null) {
            return null;
        } else {
            return JsonUtil.convert(this.response.getAlert(), clazz);
        }
    }

}
