/*
 * Adds nothing to TypeNeo and carries only the base fields.
 */
package com.weltatix.jike.data.server.meta.type;

import androidx.annotation.Keep;

@Keep
public class UnknownTypeNeo extends TypeNeo {
}
