/*
 * Immutable wrapper around a single Boolean flag, passed around as one value.
 */
package com.weltatix.jike.event.flag

class BooleanHolder(val flag: Boolean)
