/*
 * Supplies a Context wrapped by CondomContext, with the channel passed as the wrap's second
 * argument. canHandle ignores its context and returns the stored CONDOM_USE_PULL flag, which is
 * false when the key is absent.
 */
package com.weltatix.jike.global.router

import android.content.Context
import com.oasisfeng.condom.CondomContext
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.ContextProvider

class CondomBridge : ContextProvider {
    override fun resolveContext(context: Context, channel: String?): Context {
        return CondomContext.wrap(context, channel)
    }

    override fun canHandle(context: Context): Boolean {
        return ServiceHub.storeService.getOrDefault("CONDOM_USE_PULL", false)
    }

}
