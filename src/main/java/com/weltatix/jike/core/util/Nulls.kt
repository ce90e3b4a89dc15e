/*
 * Null-to-default helpers, mainly for Java callers holding nullable values; each returns its
 * argument unchanged when it is not null.
 */
package com.weltatix.jike.core.util

/**
 * Replaces null with the type's empty value.
 */
object Nulls {

    @JvmStatic
    fun stringOrEmpty(s: String?): String = s ?: ""

    @JvmStatic
    fun booleanOrFalse(b: Boolean?): Boolean = b ?: false

    @JvmStatic
    fun intOrZero(i: Int?): Int = i ?: 0

    @JvmStatic
    fun longOrZero(l: Long?): Long = l ?: 0L

    @JvmStatic
    fun floatOrZero(f: Float?): Float = f ?: 0f
}
