/*
 * Base of the exceptions in this package. It extends RuntimeException, so subclasses need no
 * throws clause.
 */
package com.weltatix.jike.ex.base;

public class RgException extends RuntimeException {
    public RgException() {
    }

    public RgException(String detailMessage) {
        super(detailMessage);
    }
}
