/*
 * Keeps the access and refresh tokens in a concurrent in-memory map, loaded from MMKV on init and
 * written back asynchronously after each successful response. init must run before any other
 * member, because both fields are lateinit.
 */
package com.weltatix.jike.network.token

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import com.tencent.mmkv.MMKV
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Response

object TokenStore {

    private lateinit var tokenPrefs: MMKV
    private lateinit var tokens: ConcurrentHashMap<String, String>

    @JvmStatic
    fun init() {
        tokenPrefs = MMKV.mmkvWithID("TokenPrefsFile")
        tokens = ConcurrentHashMap()
        // Copies every stored key, not only the two token keys; keys whose value is null are
        // skipped.
        tokenPrefs.allKeys()?.forEach {
            tokenPrefs.getString(it, null)?.run {
                tokens[it] = this
            }
        }
    }

    fun storeTokens(response: Response) {
        // Failed responses never touch the tokens, and a missing or empty header keeps the
        // previous value.
        if (!response.isSuccessful) {
            return
        }
        var accessToken = response.headers["x-jike-access-token"] ?: ""
        var refreshToken = response.headers["x-jike-refresh-token"] ?: ""
        if (accessToken.isNotEmpty()) {
            tokens["x-jike-access-token"] = accessToken
        }
        if (refreshToken.isNotEmpty()) {
            tokens["x-jike-refresh-token"] = refreshToken
        }
        // Posted even when no token changed; it writes whatever the map holds at run time, storing
        // an empty string for an absent token.
        ServiceHub.handlerService.post(PersistTokensAction)
    }

    @JvmStatic
    val accessToken: String
        get() = tokens["x-jike-access-token"] ?: ""

    @JvmStatic
    val refreshToken: String
        get() = tokens["x-jike-refresh-token"] ?: ""

    private object PersistTokensAction : Function0<Unit> {
        private fun persist() {
            try {
                tokenPrefs.putString("x-jike-access-token", tokens["x-jike-access-token"] ?: "")
                tokenPrefs.putString("x-jike-refresh-token", tokens["x-jike-refresh-token"] ?: "")
            } catch (e: Exception) {
                // A write failure is logged only, leaving memory and storage possibly out of step
                // until the next persist.
                Logger.instance.logError(e)
            }
        }

        override fun invoke() {
            persist()
        }
    }
}
