package com.weltatix.jike.apiserver.routes

import com.weltatix.jike.apiserver.Call
import com.weltatix.jike.apiserver.Reply
import com.weltatix.jike.apiserver.RouteModule
import com.weltatix.jike.apiserver.RouteTable
import com.weltatix.jike.apiserver.ServerState
import com.weltatix.jike.apiserver.Views

/**
 * Logging in (SMS code, phone + code, phone + password, username + password), the token refresh and
 * the profile. Tokens travel in the x-jike-access-token / x-jike-refresh-token headers, as
 * network/token/TokenStore reads them.
 */
object AuthRoutes : RouteModule {

    override fun register(routes: RouteTable) {
        routes.open("/users/getSmsCode") { call ->
            val areaCode = call.str("areaCode")
            val phone = call.need("mobilePhoneNumber")
            val known = call.state.userByPhone(areaCode, phone) != null
            call.state.sendSmsCode(areaCode, phone)
            Reply.success("data" to linkedMapOf("action" to call.str("action"), "isRegister" to !known))
        }
        routes.open("/users/mixLoginWithPhone") { call ->
            val areaCode = call.str("areaCode")
            val phone = call.need("mobilePhoneNumber")
            if (!call.state.checkSmsCode(areaCode, phone, call.str("smsCode"))) {
                return@open Reply.error(400, "验证码错误")
            }
            var user = call.state.userByPhone(areaCode, phone)
            val registered = user == null
            if (user == null) {
                user = call.state.addUser("用户" + phone.takeLast(4), areaCode, phone)
            }
            login(call, user, "isRegister" to registered, "needSetPassword" to (user.password == null))
        }
        routes.open("/users/loginWithPhoneAndPassword") { call ->
            val user = call.state.userByPhone(call.str("areaCode"), call.need("mobilePhoneNumber"))
            if (user?.password == null || user.password != call.str("password")) {
                return@open Reply.error(400, "手机号或密码错误")
            }
            login(call, user)
        }
        routes.open("/users/login") { call ->
            val user = call.state.locked { users[call.need("username")] }
            // 403: the stored credentials are no good (AccountApi recovers from it)
            if (user?.password == null || user.password != call.str("password")) {
                return@open Reply.error(403, "用户名或密码错误")
            }
            login(call, user)
        }
        routes.open("/app_auth_tokens.refresh") { call ->
            val session = call.state.refreshSession(call.header("x-jike-refresh-token"),
                    call.header("x-jike-access-token-timeout")?.toLongOrNull(),
                    call.header("x-jike-refresh-token-timeout")?.toLongOrNull())
                    ?: return@open Reply.error(401, "登录信息已过期")
            Reply.success().withHeaders(*tokenHeaders(session))
        }
        routes.user("/users/profile") { call ->
            val name = call.str("username")
            val user = if (name == null) call.me else call.state.locked { users[name] }
                    ?: return@user Reply.error(404, "用户不存在")
            Reply.ok(userResponse(call.state, user, call.me.username))
        }
    }

    fun tokenHeaders(session: ServerState.Session) =
            arrayOf("x-jike-access-token" to session.accessToken, "x-jike-refresh-token" to session.refreshToken)

    /** The UserResponse shape: {"user": ..., "enabledFeatures": [the user's features], "trackTags": {}} plus extras. */
    fun userResponse(state: ServerState, user: ServerState.User, viewer: String?, vararg extra: Pair<String, Any?>): Map<String, Any?> =
            linkedMapOf<String, Any?>(
                    "success" to true,
                    "user" to Views.user(state, user, viewer),
                    "enabledFeatures" to state.locked { user.features.toList() },
                    "trackTags" to emptyMap<String, Any>()).apply { putAll(extra) }

    /** Opens a session for the user (lifetimes as the request asks) and answers its profile. */
    fun login(call: Call, user: ServerState.User, vararg extra: Pair<String, Any?>): Reply {
        val session = call.state.openSession(user.username,
                call.header("x-jike-access-token-timeout")?.toLongOrNull(),
                call.header("x-jike-refresh-token-timeout")?.toLongOrNull())
        return Reply.ok(userResponse(call.state, user, user.username, *extra)).withHeaders(*tokenHeaders(session))
    }
}
