/*
 * Wraps a single immutable Boolean flag that is set once at construction.
 */
package com.weltatix.jike.business.core.viewholder.toggle

class ToggleFlagCopy(val flag: Boolean)
