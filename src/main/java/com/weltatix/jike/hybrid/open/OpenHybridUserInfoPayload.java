/*
 * Payload wrapping one User for the user info reply; the constructor stores the given reference as
 * is.
 */
package com.weltatix.jike.hybrid.open;

import androidx.annotation.Keep;

import com.weltatix.jike.hybrid.open.data.meta.User;

@Keep
public class OpenHybridUserInfoPayload {
    public User user;

    public OpenHybridUserInfoPayload(User user) {
        this.user = user;
    }
}
