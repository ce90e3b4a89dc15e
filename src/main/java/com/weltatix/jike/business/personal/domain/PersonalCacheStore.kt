/*
 * Saves and reloads the personal header's user response and cards through the store service. The
 * key is built from the current user's username.
 */
package com.weltatix.jike.business.personal.domain

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.global.UserManager

object PersonalCacheStore {
    fun save(userResponse: UserResponse, cards: List<BasePortraitCard>) {
        ServiceHub.getStoreService().put(cacheKey(), PersonalCache.create(userResponse, cards))
    }

    /**
     * The callback runs only when the store returns a cached object for this key. Otherwise
     * nothing is called.
     */
    fun load(callback: (PersonalCache) -> Unit) {
        ServiceHub.getStoreService().get(cacheKey(), PersonalCache::class.java)?.let {
            callback(it)
        }
    }

    /**
     * The key is the fixed prefix followed by the username. For example, username u1 gives
     * tab_me_header_prefixu1, so each user reads only their own entry.
     */
    private fun cacheKey() = "tab_me_header_prefix".plus(UserManager.getInstance().user.username)
}
