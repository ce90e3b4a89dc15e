/*
 * A component that reports itself enabled by default and whose reset does nothing.
 */
package com.weltatix.jike.core.contract

interface Switchable : Component {

    val isEnabled: Boolean
        get() {
            return true
        }

    fun reset() {
    }

    class SwitchableImpl : Switchable
}
