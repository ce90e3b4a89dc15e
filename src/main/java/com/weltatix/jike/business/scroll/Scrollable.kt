/*
 * Contract for a scrollable view that reports, and notifies listeners of, whether it is at the
 * top.
 */
package com.weltatix.jike.business.scroll

interface Scrollable {

    fun isAtTop(): Boolean

    fun addAtTopListener(listener: (visible: Boolean) -> Unit)

    fun removeAtTopListener(listener: (visible: Boolean) -> Unit)

    fun isScrollable(): Boolean
}
