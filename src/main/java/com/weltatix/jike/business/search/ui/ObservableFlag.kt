/*
 * Holds a boolean and calls every registered listener with each new value; a listener added later
 * is called at once with the current value.
 */
package com.weltatix.jike.business.search.ui

internal class ObservableFlag {

    private val listeners = mutableListOf<((Boolean) -> Unit)>()

    var value: Boolean = false
        set(value) {
            field = value
            listeners.forEach { it.invoke(value) }
        }

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
        listener.invoke(value)
    }

    fun removeListener(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
    }

}
