/*
 * Gates chat actions on login. Logged-in users get Unit at once. Everyone else sees the chat login
 * prompt, which opens at call time, and gets a NeedLoginException error.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.ex.NeedLoginException
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import io.reactivex.Single

object LoginGuard {
    fun requireLogin(): Single<Unit> {
        return if (UserManager.getInstance().isLoginUser) {
            Single.just(Unit)
        } else {
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.CHAT)
            Single.error(NeedLoginException())
        }
    }
}
