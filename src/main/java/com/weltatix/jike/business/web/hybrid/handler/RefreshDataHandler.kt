/*
 * Lets a web page ask for a refresh under a string key and answers once the refresh reports back.
 * handleAction records the action under its key and posts a ShortcutKey event. onEvent takes
 * PageState events, matches their payload to a pending action and resolves it as success or error
 * depending on enabled. The EventBus registration lasts from onAttach to onDetach.
 */
package com.weltatix.jike.business.web.hybrid.handler

import com.weltatix.jike.business.web.model.PageState
import com.weltatix.jike.business.web.model.ShortcutKey
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import com.weltatix.jike.hybrid.HybridPayloadRefreshData
import org.greenrobot.eventbus.Subscribe

/**
 * 刷新页面数据
 */
class RefreshDataHandler(host: HybridBridge) : HybridHandler(host) {

    private val pendingRefreshActions = mutableMapOf<String, HybridAction>()

    override fun onAttach() {
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        EventBusHelper.unregister(this)
    }

    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.convert(action.payload, HybridPayloadRefreshData::class.java)
        val key = payload?.key
        if (key == null) {
            Logger.withTag("Hybrid").e("invalid payload")
            return
        }
        // A second action with the same key replaces the first, which can then no longer be
        // matched.
        pendingRefreshActions[key] = action
        EventBusHelper.post(ShortcutKey(action, key))
    }

    @Subscribe
    fun onEvent(event: PageState) {
        val originalAction = event.payload as? HybridAction ?: return
        // Events whose payload is not a pending HybridAction are ignored.
        if (!pendingRefreshActions.values.contains(originalAction)) {
            return
        }

        var key: String? = null
        for ((k, v) in pendingRefreshActions) {
            if (v == originalAction) {
                key = k
                break
            }
        }
        if (key != null) {
            // Removing the entry means a repeated event for the same action is ignored.
            pendingRefreshActions.remove(key)
        }

        val action: HybridAction = if (event.enabled) {
            HybridAction.resolveSuccessPayload(originalAction.callbackType(), null, originalAction.callbackContext())
        } else {
            HybridAction.resolveError(originalAction.callbackType(), null, originalAction.callbackContext())
        }
        host.dispatchAction(action)
    }
}
