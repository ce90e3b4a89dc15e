/*
 * Follows app start-up from the launcher screen to the screen it chooses, and checks what the app
 * initializer set up. startFromSplash waits for the splash screen to finish, then builds whatever
 * activity it started from the recorded intent. Each test therefore only prepares server or login
 * state first and then inspects the screen it gets back.
 */
package com.weltatix.jike.global

import android.app.Activity
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.login.ui.PreLoginActivity
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import com.weltatix.jike.business.main.ui.InitErrorLandActivity
import com.weltatix.jike.apiserver.routes.ConfigRoutes
import com.weltatix.jike.business.upgrade.UpgradeReceiver
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.global.router.PageRouter
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.network.NetworkStateReceiver
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {

    /** Starts the launcher screen and the screen it opens. */
    private fun startFromSplash(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        // Class.forName and asSubclass throw if the started component is not an Activity class.
        val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, next).setup().get()
    }

    @Test
    fun newUserIsSentToOnboarding() {
        val screen = startFromSplash()
        assertEquals(PreLoginActivity::class.java, screen.javaClass)
        // Not finishing means onboarding stays open rather than passing on to another screen.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun loggedInUserReachesMainWithTheFeedLoaded() {
        val me = loginAs("Ann")
        // The post is added on the server before start-up, so it can only appear through the feed
        // the main screen loads.
        server.state.addPost(me.username, "hello from the feed")
        val screen = startFromSplash()
        assertEquals(MainActivity::class.java, screen.javaClass)
        waitFor { "hello from the feed" in shownTexts(screen.window.decorView) }
    }

    @Test
    fun appInitializerPointsTheAppAtTheServerAndStopUnregistersItsReceivers() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(server.url, ApiUrl.getBaseUrl())
        assertTrue(ServiceHub.routeService is PageRouter)
        // A lambda so each call re-reads the registered receivers, letting the same check run
        // before and after onTerminate.
        val receivers = { shadowOf(app).registeredReceivers.map { it.broadcastReceiver.javaClass } }
        assertTrue(receivers().containsAll(listOf<Class<*>>(NetworkStateReceiver::class.java, UpgradeReceiver::class.java)))
        app.onTerminate()
        // Only NetworkStateReceiver is checked after onTerminate; UpgradeReceiver is not asserted
        // either way.
        assertFalse(receivers().contains<Class<*>>(NetworkStateReceiver::class.java))
    }

    @Test
    fun mainScreenGivesWayToTheInitErrorScreenWhenTheProfileCannotLoad() {
        val me = loginAs("Ann")
        // Closing the user's sessions makes the server reject the profile fetch while the app
        // still holds the login.
        server.state.closeSessions(me.username)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.isFinishing }
        assertEquals(InitErrorLandActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    // the start fetches the config patch: a key it adds that the bundled manifest lacks (splash.logoAudio) is kept
    @Test
    fun theStartsConfigPatchKeepsAKeyTheBundledManifestLacks() {
        val config = ConfigRoutes.of(server.state)
        val audio = "${server.url}/files/logo.mp3"
        // Version and patch are set together under the server state's lock.
        server.state.locked { config.manifestVersion = "logo"; config.manifestPatch = mapOf("splash" to mapOf("logoAudio" to audio)) }
        try {
            startFromSplash()
            // The version reaching "logo" shows the patch has been fetched and applied before the
            // key is read.
            waitFor { DcConfigManager.getManifest().version == "logo" }
            assertEquals(audio, DcConfigManager.getManifest().base.splash.logoAudio)
        } finally {
            // Runs even when an assertion fails, putting back version "2" and an empty patch.
            server.state.locked { config.manifestVersion = "2"; config.manifestPatch = emptyMap() }
        }
    }
}
