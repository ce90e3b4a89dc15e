package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.core.ServiceHub
import io.reactivex.functions.Consumer

/**
 * Saves the switch state under "token_expire_short", which DebugActivity reads back to set the
 * tab. One lazy instance is shared.
 */
class TokenExpireShortListener private constructor() : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        handle(t)
    }

    private fun handle(t: Boolean) {
        ServiceHub.storeService.put("token_expire_short", t)
    }

    companion object {
        val instance: TokenExpireShortListener by lazy { TokenExpireShortListener() }
    }
}
