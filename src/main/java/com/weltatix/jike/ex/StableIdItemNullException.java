/*
 * Unchecked RgException named for a null stable-id item, carrying the caller's message.
 */
package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

public class StableIdItemNullException extends RgException {
    public StableIdItemNullException(String detailMessage) {
        super(detailMessage);
    }
}
