/*
 * Records one past search as a history item keyed by keyword, tab key and myOnly, so repeating a
 * search gives the same key with a new timestamp.
 */
package com.weltatix.jike.business.search.model;

import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.helper.CountFormatter;

public class SearchRecord extends ClientItem {

    public String key = "";
    public String keyword;
    public String typeKey;
    public boolean myOnly;
    public long timestamp;

    public SearchRecord() {

    }

    public SearchRecord(SearchParam param) {
        // Throws NullPointerException if the param has no keyword.
        keyword = param.keyword.trim();
        typeKey = param.getTypeKey();
        myOnly = param.myOnly;
        timestamp = System.currentTimeMillis();
        // Must run last, because id() reads the keyword, typeKey and myOnly set above; for example
        // "cat", "topic" and false give "cattopicfalse".
        key = id();
    }

    public boolean hasKeyword() {
        return !CountFormatter.isBlank(keyword);
    }

    @Override
    public String id() {
        return String.format("%s%s%s", keyword, typeKey, myOnly);
    }
}
