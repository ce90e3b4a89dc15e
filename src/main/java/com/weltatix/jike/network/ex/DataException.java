/*
 * Network exception built from a message alone, with no cause.
 */
package com.weltatix.jike.network.ex;

public final class DataException extends NetworkException {
    public DataException(String message) {
        super(message);
    }
}
