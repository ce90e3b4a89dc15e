package com.weltatix.jike.core.contract

/**
 * By default a setting is enabled, visible, online and unlocked, and writes to isEnabled are
 * discarded.
 */
interface NetworkState : Component {
    /**
     * set toggle sate of the switch
     * @param enabled true if enabled or opened
     */
    /**
     * @return true if enabled or opened state
     */
    var isEnabled: Boolean
        get() {
            // Reads always return true because the setter stores nothing.
            return true
        }
        set(enabled) {}

    /**
     * should the preference be shown in the list?
     */
    val isVisible: Boolean
        get() {
            return true
        }

    /**
     * is the preference offline?
     */
    val isOffline: Boolean
        get() = false

    /**
     * is the preference locked?
     */
    val isLocked: Boolean
        get() = false

    /**
     * return the unique identifier for the preference
     */
    val mode: String
        get() = ""

    class NetworkStateImpl : NetworkState
}
