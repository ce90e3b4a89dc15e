/*
 * Unchecked RgException named for an empty stable id, carrying the caller's message.
 */
package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

public class StableIdEmptyException extends RgException {
    public StableIdEmptyException(String detailMessage) {
        super(detailMessage);
    }
}
