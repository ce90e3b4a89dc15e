/*
 * Opens the login screen through Navigator.openLogin; @JvmStatic lets Java call it without
 * INSTANCE.
 */
package com.weltatix.jike.business.login.domain

import android.app.Activity
import com.weltatix.jike.global.Navigator

/**
 * Sends the user to the login screen (the token authenticator does when a session cannot be
 * renewed).
 */
object LoginNavigator {

    @JvmStatic
    fun navigateToLogin(activity: Activity) {
        Navigator.openLogin(activity)
    }
}
