/*
 * Drives the app's web screens against the test server and plays the part of the page by calling
 * the JikeHybrid bridge object directly. webViewIn and webViewOf dig the WebView out of a built
 * activity. pageCalls sends one bridge message and reads the app's answer from the WebView's last
 * loaded URL. Each test logs in first, then builds every screen by hand with Robolectric from the
 * intent the previous screen recorded, since Robolectric records started activities but does not
 * launch them.
 */
package com.weltatix.jike.business.web

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.weltatix.jike.business.login.ui.LoginFragment
import com.weltatix.jike.business.web.hybrid.JsHybridWebView
import com.weltatix.jike.business.web.ui.FullWebActivity
import com.weltatix.jike.business.web.ui.WebActivity
import com.weltatix.jike.core.route.RouteActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.SsoTokenManager
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Web pages of the API server replacement in the app's web screens, and the page's bridge calls. */
@Config(qualifiers = "w360dp-h640dp")
class WebJobsTest : AppTest() {

    /**
     * Depth-first search in child order; the first WebView found wins, and null means the tree
     * holds none.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { webViewIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * The !! throws when the activity's window contains no WebView.
     */
    private fun webViewOf(activity: Activity) = webViewIn(activity.window.decorView)!!

    @Before
    fun webViewStarted() {
        // on a device the WebView provider sets this up as the first WebView starts
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication())
    }

    /** The page calls the app: the reply is the script the app runs in the page. */
    private fun pageCalls(webView: WebView, bridge: String, type: String, payload: String): String? {
        // Kept so that only a URL loaded after this dispatch counts as the reply. The message asks
        // for a callback whose actionType is the type plus "_done". The payload is pasted in raw,
        // so it must already be JSON text, and the type must hold no quote.
        val before = shadowOf(webView).lastLoadedUrl
        (shadowOf(webView).getJavascriptInterface(bridge) as JsHybridWebView)
                .nativeDispatch("""{"type":"$type","payload":$payload,"callback":{"actionType":"${type}_done","context":1}}""")
        var reply: String? = null
        try {
            // Waits up to 3000 ms for a new URL starting with "javascript:", and the condition
            // captures it as it is seen. A timeout surfaces as AssertionError, which becomes a
            // null result meaning the app did not answer.
            waitFor(3000) { shadowOf(webView).lastLoadedUrl.let { it != before && it.startsWith("javascript:") }.also { if (it) reply = shadowOf(webView).lastLoadedUrl } }
        } catch (e: AssertionError) {
            return null
        }
        return reply
    }

    @Test
    fun aLinkOpensTheWebScreenAndItsPageFetchesThroughTheBridge() {
        val me = loginAs("Gus")
        // a beta user: their web pages may use the bridge on any host (the profile tells the app)
        me.profile["isBetaUser"] = true
        var fetched = false
        // Fetching the current user makes the app read the profile with the beta flag just set.
        // The error callback leaves fetched false, so a failed fetch ends in waitFor timing out.
        AccountApi.fetchCurrentUser().subscribe({ fetched = true }, {})
        waitFor { fetched }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = "${server.url}/pages/hello"
        Navigator.openUrl(host, page)
        // Navigator.openUrl hands the link to RouteActivity, which in turn starts WebActivity;
        // each is built from the intent the one before recorded.
        val route = Robolectric.buildActivity(RouteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val intent = shadowOf(route).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val webView = webViewOf(web)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        // The page asks the app to fetch the profile URL. A reply that calls webDispatch and
        // contains the username shows the fetch went through the app with the logged-in user.
        val reply = pageCalls(webView, "JikeHybrid", "rg_native_fetch", """{"url":"${server.url}/1.0/users/profile"}""")!!
        assertTrue(reply, reply.startsWith("javascript:window.JikeHybrid.webDispatch(") && reply.contains(me.username))
    }

    @Test
    fun fullScreenWebAnswersItsPageButTheWebScreenIgnoresOtherHostsForOrdinaryUsers() {
        val me = loginAs("Hal")
        val page = "${server.url}/pages/full"
        val full = Robolectric.buildActivity(FullWebActivity::class.java, Intent().putExtra("url", page)).setup().get()
        val fullView = webViewOf(full)
        assertEquals(page, shadowOf(fullView).lastLoadedUrl)
        // No beta flag is set for this user, yet the full-screen web screen still answers a page
        // served by the test server.
        val reply = pageCalls(fullView, "JikeHybrid", "rg_native_fetch", """{"url":"${server.url}/1.0/users/profile"}""")!!
        assertTrue(reply, reply.contains(me.username))
        // release builds trust only the app's own https hosts in the web screen
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("url", page)).setup().get()
        // Null here means no javascript: reply arrived within 3000 ms.
        assertNull(pageCalls(webViewOf(web), "JikeHybrid", "rg_native_fetch", """{"url":"${server.url}/1.0/users/profile"}"""))
    }

    @Test
    fun aPagesLogoutEndsTheSessionAndOpensLogin() {
        loginAs("Ida")
        val full = Robolectric.buildActivity(FullWebActivity::class.java, Intent().putExtra("url", "${server.url}/pages/full")).setup().get()
        (shadowOf(webViewOf(full)).getJavascriptInterface("JikeHybrid") as JsHybridWebView).nativeDispatch("""{"type":"rg_logout","payload":{}}""")
        // The rg_logout message has no callback field, so success shows only as the login screen
        // being started.
        waitFor(3000) { shadowOf(full).peekNextStartedActivity() != null }
        // The login screen is identified by the LoginFragment class carried in the "fragment_hub"
        // extra.
        assertEquals(LoginFragment::class.java, shadowOf(full).nextStartedActivity.getSerializableExtra("fragment_hub"))
        assertFalse(UserManager.getInstance().isLoginUser)
        assertNull(SsoTokenManager.getInstance().token)
    }
}
