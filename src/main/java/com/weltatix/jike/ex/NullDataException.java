/*
 * Unchecked RgException for missing data, carrying whatever message the caller passes.
 */
package com.weltatix.jike.ex;

import com.weltatix.jike.ex.base.RgException;

/**
 * 作用：null data
 */
public class NullDataException extends RgException {
    public NullDataException(String detailMessage) {
        super(detailMessage);
    }
}
