package com.weltatix.jike.core.domain;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list: the items in "data" and the key of the next page in "loadMoreKey" (null on
 * the last page).
 */
@Keep
public class ListResponse<T> extends SuccessResponse implements PagedDataWrapper<List<T>> {

    public List<T> data = new ArrayList<>();

    public Object loadMoreKey;

    @Override
    public List<T> data() {
        return data;
    }

    @Override
    public Object loadMoreKey() {
        return loadMoreKey;
    }
}
