/*
 * Forwards account changes from the event bus to a callback. An event whose changed flag is false
 * is ignored. The observer does not register itself; its owner must put it on the bus.
 */
package com.weltatix.jike.business.main.ui

import com.weltatix.jike.event.UserUpdateEvent
import org.greenrobot.eventbus.Subscribe

/**
 * Runs [onUserChanged] when the logged-in user changed (another account logged in).
 */
class MainUserObserver(private val onUserChanged: () -> Unit) {

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        if (event.changed) {
            onUserChanged()
        }
    }
}
