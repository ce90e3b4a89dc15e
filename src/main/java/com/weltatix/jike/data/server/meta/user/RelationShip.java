/*
 * Fields are boxed, so callers must null-check before unboxing; Nulls.booleanOrFalse does that.
 */
package com.weltatix.jike.data.server.meta.user;

import androidx.annotation.Keep;

/**
 * How the current user stands to another one; a missing value stays null.
 */
@Keep
public class RelationShip {
    public Boolean following;
    public Boolean blocking;
}
