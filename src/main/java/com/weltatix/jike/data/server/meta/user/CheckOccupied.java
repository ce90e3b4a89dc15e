/*
 * Response model; unbindableReason matters only when isOccupied is true and isBindable is false.
 */
package com.weltatix.jike.data.server.meta.user;

import androidx.annotation.Keep;

/**
 * Whether a phone number is bound to another account already, and if so whether it may be moved
 * to this one (else why not).
 */
@Keep
public class CheckOccupied {
    public boolean isOccupied;
    public boolean isBindable;
    public String unbindableReason;
}
