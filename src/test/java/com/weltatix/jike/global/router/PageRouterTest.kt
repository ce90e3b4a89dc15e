package com.weltatix.jike.global.router

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.business.comment.ui.MessageActivity
import com.weltatix.jike.business.setting.ui.NewSettingFragment
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.core.route.RouteActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.RgFragHubActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * jike://page.jk links, opened by Navigator.openUrl, go through RouteActivity to the screens of the
 * PageRouter that AppInitializer registers.
 */
class PageRouterTest : AppTest() {

    /** What the link opens: the screen RouteActivity starts, or the splash it falls back to. */
    private fun route(link: String): Intent? {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openUrl(host, link)
        val router = Robolectric.buildActivity(RouteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        return shadowOf(router).nextStartedActivity ?: shadowOf(router.application).nextStartedActivity
    }

    @Test
    fun postLinkOpensTheMessageScreenWithTypeAndId() {
        loginAs()
        val intent = route("jike://page.jk/originalPost/5f1a")!!
        assertEquals(MessageActivity::class.java.name, intent.component?.className)
        assertEquals("ORIGINAL_POST", intent.getStringExtra("type"))
        assertEquals("5f1a", intent.getStringExtra("id"))
    }

    @Test
    fun fragmentPagesOpenInTheHubAndUnknownPathsOpenNothing() {
        loginAs()
        val intent = route("jike://page.jk/settings")!!
        assertEquals(RgFragHubActivity::class.java.name, intent.component?.className)
        assertEquals(NewSettingFragment::class.java, intent.getSerializableExtra("fragment_hub"))
        assertNull(route("jike://page.jk/noSuchPage"))
    }

    @Test
    fun linkOfALoggedOutUserLeadsBackToTheSplash() {
        assertEquals(SplashActivity::class.java.name, route("jike://page.jk/originalPost/5f1a")?.component?.className)
    }
}
