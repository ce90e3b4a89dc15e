/*
 * Network exception created from a message only; unlike its siblings, it is not final.
 */
package com.weltatix.jike.network.ex;

public class ServerException extends NetworkException {
    public ServerException(String message) {
        super(message);
    }
}
