/*
 * Connects a WebView to native handlers in both directions. Page scripts call nativeDispatch with
 * JSON, which is parsed on the view's thread into an action and routed by its type to a registered
 * handler. Native code answers through dispatchAction, which runs webDispatch on the page object
 * named by getJsInterfaceName. Handlers are notified when they are registered and again when the
 * view detaches.
 */
package com.weltatix.jike.business.web.hybrid

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.hybrid.HybridAction
import com.weltatix.jike.hybrid.HybridBridge
import com.weltatix.jike.hybrid.HybridHandler
import io.belvinor.android.sdk.core.view.doOnDetach

abstract class JsHybridWebView(private val webView: WebView, private val jsCondition: () -> Boolean) : HybridBridge {

    /**
     * Keyed by action type. Registering the same method again replaces the earlier handler, but
     * both handlers have received onAttach.
     */
    private val jsHandlerMap = hashMapOf<String, HybridHandler>()

    init {
        webView.doOnDetach {
            // webView 脱离窗口时通知所有 handler
            jsHandlerMap.values.forEach {
                it.onDetach()
            }
        }
    }

    abstract fun getJsInterfaceName(): String

    @JavascriptInterface
    fun nativeDispatch(jsonStr: String) {
        // JavascriptInterface methods run off the UI thread, so the work is posted to the view's
        // thread before it touches the WebView or any handler.
        webView.post {
            Logger.tagged("Hybrid").info(jsonStr)
            // jsCondition is checked on every call, so the gate still applies after the page
            // navigates elsewhere.
            if (!jsCondition()) {
                Logger.tagged("Hybrid").error("not allow js from third party web")
                return@post
            }

            val action = JsonUtil.fromJson(jsonStr, HybridAction::class.java)
            if (null != action && action.isValid) {
                // 查找 handler 并分配任务
                jsHandlerMap[action.type]?.handleAction(action)
            } else {
                Logger.tagged("Hybrid").error("invalid action")
            }
        }
    }

    override fun registerHandler(method: String, jsHandler: HybridHandler, hybridType: String) {
        // Registries may offer handlers for several hybrid types. Only those whose type matches
        // this bridge's interface name are kept.
        if (hybridType != getJsInterfaceName()) {
            return
        }

        jsHandlerMap[method] = jsHandler
        jsHandler.onAttach()
    }

    override fun getContext(): Context {
        return webView.context
    }

    /**
     * 当前页面的 url，为空时返回空串
     */
    override fun getPageUrl(): String {
        return webView.url ?: ""
    }

    override fun dispatchAction(action: HybridAction) {
        // For example, under the name JikeHybrid an action serialized as {"type":"x"} becomes
        // window.JikeHybrid.webDispatch({"type":"x"}).
        val jsScript = String.format("window.${getJsInterfaceName()}.webDispatch(%s)", JsonUtil.toJson(action))
        Logger.tagged("Hybrid")
                .info(jsScript)
        loadJavascript(jsScript)
    }

    private fun loadJavascript(script: String) {
        try {
            // The javascript: prefix makes loadUrl evaluate the script in the current page instead
            // of navigating.
            val scriptCopy = String.format("javascript:%s", script)
            webView.loadUrl(scriptCopy)
        } catch (e: Exception) {
            Logger.get().error("webkit load url error")
        }
    }

    companion object
}
