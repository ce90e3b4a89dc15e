/*
 * Base IOException for the network layer; its constructors are package-private, so only classes in
 * this package can subclass it.
 */
package com.weltatix.jike.network.ex;

import java.io.IOException;

public class NetworkException extends IOException {

    NetworkException(String message) {
        super(message);
    }

    NetworkException(Throwable throwable) {
        super(throwable);
    }
}
