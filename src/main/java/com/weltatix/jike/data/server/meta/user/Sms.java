/*
 * A response model with one flag; isRegister stays false if omitted.
 */
package com.weltatix.jike.data.server.meta.user;

import androidx.annotation.Keep;

/**
 * The answer to a code request: whether the number still has to sign up.
 */
@Keep
public class Sms {
    public boolean isRegister;
}
