/*
 * Opens the native share flow for the page's share payload. When the action asks for a callback,
 * it keeps the action until a WebButton event arrives on the event bus. The handler registers on
 * the bus in onAttach and unregisters in onDetach, so events reach it only while attached. Only
 * one action is held at a time: a second share with a callback replaces the first, whose callback
 * is then never resolved.
 */
package com.weltatix.jike.business.web.hybrid.handler

import android.content.Context
import com.weltatix.jike.business.web.hybrid.WebButton
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.ContextProvider
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.hybrid.HybridPayloadShare
import org.greenrobot.eventbus.Subscribe

class ShareHandler(host: HybridBridge) : HybridHandler(host), ContextProvider {

    private var pendingAction: HybridAction? = null

    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadShare::class.java)
        if (payload == null) {
            Logger.tag("Hybrid")
                    .error("invalid payload")
            return
        }
        if (action.hasCallback()) {
            pendingAction = action
        }
        Navigator.shareHybridPayload(ContextUtils.getActivity(host.context), payload, host.pageUrl)
    }

    /**
     * Supplies the bridge's context to code that uses this handler as a ContextProvider.
     */
    override fun getHostContext(): Context {
        return host.context
    }

    @Subscribe
    fun onEvent(event: WebButton) {
        pendingAction?.let {
            // An event with visible false resolves as success with the event text. A visible event
            // resolves as an error with no error object.
            val action = if (!event.visible) {
                HybridAction.resolveSuccessResult(it.callbackType(), event.text, it.callbackContext())
            } else {
                HybridAction.resolveError(it.callbackType(), null, it.callbackContext())
            }
            // Cleared before dispatching, so one event resolves the action once and later events
            // find nothing pending.
            pendingAction = null
            host.dispatchAction(action)
        }
    }

    override fun onAttach() {
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        EventBusHelper.unregister(this)
    }
}
