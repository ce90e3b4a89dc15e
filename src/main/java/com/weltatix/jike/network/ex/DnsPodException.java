/*
 * Network exception that only wraps another throwable as its cause.
 */
package com.weltatix.jike.network.ex;

public final class DnsPodException extends NetworkException {
    public DnsPodException(Throwable throwable) {
        super(throwable);
    }
}
