/*
 * Treats the account feature as enabled only while UserManager holds a non-null user; resetting it
 * sends the app back to the splash screen using the application context.
 */
package com.weltatix.jike.global.router

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Switchable
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager

class AccountModule : Switchable {

    override val isEnabled: Boolean
        get() = UserManager.getInstance().user != null

    override fun reset() {
        Navigator.jumpToSplash(ServiceHub.getApplication())
    }
}
