package com.weltatix.jike.core.domain;

import androidx.annotation.Keep;

/**
 * A response that carries one object in its "data" field.
 */
@Keep
public class SingleResponse<T> extends SuccessResponse implements DataWrapper<T> {

    public T data;

    @Override
    public T data() {
        return data;
    }
}
