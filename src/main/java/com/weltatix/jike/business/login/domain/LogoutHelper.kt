/*
 * Logs the user out by opening the login screen first and then clearing the token, cache, pending
 * posts, websocket connection, unread entries and current user.
 */
package com.weltatix.jike.business.login.domain

import android.app.Activity
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.SsoTokenManager
import com.weltatix.jike.global.UserManager

object LogoutHelper {

    fun logout(activity: Activity) {
        // 先跳转到登录页，再清理登录状态
        Navigator.openLogin(activity)

        SsoTokenManager.getInstance().clearToken()
        ServiceHub.cacheService.clear()

        // The user manager is cleared last, after every other service has been reset.
        SendingPostManager.reset(true)
        ServiceHub.websocketService.disconnect()
        MeEntryRepository.resetAll()
        UserManager.getInstance().clear()
    }
}
