/*
 * Adds no members; every field and behaviour comes from Message.
 */
package com.weltatix.jike.data.server.meta.type.message;

import androidx.annotation.Keep;

@Keep
public class UnknownMessage extends Message {
}
