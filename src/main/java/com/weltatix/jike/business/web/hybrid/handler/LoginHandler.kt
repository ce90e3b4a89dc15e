/*
 * Shows the login window for a web page and answers its callback once the outcome is known.
 * handleAction stores the action and builds a platform map whose values record the chosen key in
 * selectedButton. EventBus events then resolve it: UserUpdateEvent as success and
 * SsoCallbackHelper as error. The handler is on the bus from onAttach to onDetach.
 */
package com.weltatix.jike.business.web.hybrid.handler

import android.content.Context
import com.weltatix.jike.business.sso.auth.SsoCallbackHelper
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.ContextProvider
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import org.greenrobot.eventbus.Subscribe

/**
 * 显示登录对话框
 */
class LoginHandler(host: HybridBridge) : HybridHandler(host), ContextProvider {

    /**
     * Holds the action awaiting an answer; both callbacks clear it after dispatching, so an action
     * is resolved at most once, by whichever fires first.
     */
    private var callbackAction: HybridAction? = null
    private var selectedButton: String? = null

    private val errorCallback: () -> HybridAction? = {
        callbackAction?.apply {
            host.dispatchAction(HybridAction.resolveError(callbackType(), null, callbackContext()))
            callbackAction = null
        }
    }
    private val successCallback: () -> HybridAction? = {
        callbackAction?.apply {
            host.dispatchAction(HybridAction.resolveSuccessResult(callbackType(), selectedButton, callbackContext()))
            callbackAction = null
        }
    }

    override fun getHostContext(): Context = host.context

    override fun onAttach() {
        EventBusHelper.register(this)
    }

    override fun onDetach() {
        EventBusHelper.unregister(this)
    }

    override fun handleAction(action: HybridAction) {
        val payload = JsonUtil.fromJson(JsonUtil.toJson(action.payload), HybridPayloadLogin::class.java)
        if (payload == null) {
            Logger.withTag("Hybrid").e("invalid payload")
            return
        }

        if (action.hasCallback()) {
            callbackAction = action
        }

        // For example, buttons [] or ["weibo"] give all of Navigator.defaultPlatforms, while ["a",
        // "b"] give a map with just a and b.
        val loginPlatforms = if (payload.buttons.isEmpty() || payload.buttons.size == 1 && payload.buttons.last() == "weibo") {
            // 未指定登录方式或只指定了微博时，显示所有登录方式
            Navigator.defaultPlatforms.mapValues {
                { selectedButton = it.key }
            }
        } else {
            payload.buttons.map {
                it to {
                    selectedButton = it
                }
            }.toMap()
        }

        // The title falls back to an empty string, and the last lambda resolves the stored action
        // as an error.
        Navigator.showLoginWindow(host.context, payload.title ?: "", loginPlatforms, { errorCallback() })
    }

    @Subscribe
    fun event(event: UserUpdateEvent) {
        // Only an event whose changed flag is false resolves the action as success.
        if (event.changed) return
        successCallback()
    }

    @Subscribe
    fun event(event: SsoCallbackHelper) {
        errorCallback()
    }
}
