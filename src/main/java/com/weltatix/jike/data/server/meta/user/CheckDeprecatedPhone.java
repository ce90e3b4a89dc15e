/*
 * A response model with a single field; link stays null when the answer carries none.
 */
package com.weltatix.jike.data.server.meta.user;

import androidx.annotation.Keep;

/**
 * The answer for a phone number no longer in use: the page that goes on from there, if any.
 */
@Keep
public class CheckDeprecatedPhone {
    public String link;
}
