/*
 * Holds one read-only Boolean flag, fixed when the object is built.
 */
package com.weltatix.jike.business.core.viewholder.toggle

class ToggleFlag(val flag: Boolean)
