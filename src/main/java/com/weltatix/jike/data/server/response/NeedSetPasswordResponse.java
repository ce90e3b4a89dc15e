/*
 * Extends UserResponse with a flag for whether a password must still be set; false when never
 * assigned.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.response.user.UserResponse;

@Keep
public class NeedSetPasswordResponse extends UserResponse {
    public boolean needSetPassword;
}
