/*
 * Contract for an object that accepts a timeout value and reports whether one has been set.
 */
package com.weltatix.jike.network;

public interface DelayCallback {

    void setTimeout(long timeout);

    boolean hasTimeout();
}
