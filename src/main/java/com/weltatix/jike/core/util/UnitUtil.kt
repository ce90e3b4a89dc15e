/*
 * Normalizes strings with Locale.ROOT; for example normalize("  Kg ") returns "kg".
 */
package com.weltatix.jike.core.util

import java.util.Locale

object UnitUtil {

    /**
     * Trimmed and lower-cased, so names picked from a list compare equal to stored keys.
     */
    @JvmStatic
    fun normalize(s: String): String = s.trim().lowercase(Locale.ROOT)
}
