/*
 * Holds a username and password pair that can only be built by the companion factories: either
 * random credentials (a UUID name plus a 16-character string) or blank ones.
 */
package com.weltatix.jike.business.login.domain

import androidx.annotation.Keep
import com.weltatix.jike.helper.CountFormatter
import java.util.UUID

@Keep
class AutoUser private constructor() {
    var username = ""
    var password = ""

    val isEmpty: Boolean
        get() = username.isEmpty()

    /**
     * True when either field is blank, so an ofEmpty user, or any user without a password, is not
     * meant for login.
     */
    fun notForLogin(): Boolean = isEmpty || password.isEmpty()

    companion object {
        private fun createUser(name: String, pwd: String): AutoUser {
            val user = AutoUser()
            user.username = name
            user.password = pwd
            return user
        }

        @JvmStatic
        fun ofRandom(): AutoUser {
            val name = UUID.randomUUID().toString()
            val password = CountFormatter.randomString(16)
            return createUser(name, password)
        }

        @JvmStatic
        fun ofEmpty(): AutoUser = createUser("", "")
    }
}
