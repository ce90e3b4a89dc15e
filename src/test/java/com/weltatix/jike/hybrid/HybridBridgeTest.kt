/*
 * Checks one round trip over the JavaScript bridge of a WebView. A JSON action passed to
 * nativeDispatch reaches the handler registered for its type under this bridge's interface name.
 * The handler's result comes back as a javascript: URL loaded into the view. The echo handler
 * records each action and answers pong with the action's callback type and context, so the loaded
 * script shows both.
 */
package com.weltatix.jike.hybrid

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.weltatix.jike.business.web.hybrid.JsHybridWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HybridBridgeTest {

    private class EchoHandler(host: HybridBridge) : HybridHandler(host) {
        val actions = mutableListOf<HybridAction>()
        override fun handleAction(action: HybridAction) {
            actions += action
            // The reply reuses the incoming action's callback type and context, so the page can
            // match it to its request.
            host.dispatchAction(HybridAction.resolveSuccessResult(action.callbackType(), "pong", action.callbackContext()))
        }
    }

    @Test
    fun pageCallReachesItsHandlerAndTheReplyGoesBack() {
        // attached, as in the app: a detached view holds its posts back
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        activity.setContentView(webView)
        // getJsInterfaceName is overridden so this bridge answers to JikeHybrid, the name used
        // both by the registration below and by the expected script.
        val bridge = object : JsHybridWebView(webView, { true }) {
            override fun getJsInterfaceName() = "JikeHybrid"
        }
        val handler = EchoHandler(bridge)
        bridge.registerHandler("rg_ping", handler, "JikeHybrid")
        // another module's handler for the same type stays out of this bridge
        bridge.registerHandler("rg_ping", EchoHandler(bridge), "JikeOpenHybrid")

        bridge.nativeDispatch("""{"type":"rg_ping","payload":{"n":1},"callback":{"actionType":"rg_ping_done","context":7}}""")
        // Handling and the reply run through the main looper, so it is idled before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, handler.actions.size)
        assertEquals("rg_ping_done", handler.actions[0].callbackType())
        // lastLoadedUrl holds the reply, since the bridge answers by loading a javascript: URL
        // into the view.
        val script = shadowOf(webView).lastLoadedUrl
        assertTrue(script, script.startsWith("javascript:window.JikeHybrid.webDispatch("))
        assertTrue(script, script.contains("\"pong\"") && script.contains("rg_ping_done"))
    }
}
