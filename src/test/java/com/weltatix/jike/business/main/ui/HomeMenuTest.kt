package com.weltatix.jike.business.main.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.FullScreenFragmentActivity
import com.weltatix.jike.ui.activity.RgFragHubActivity
import io.belvinor.jellow.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The menu of more options (HomeMenuLayoutPresenter), as the login page opens it. */
class HomeMenuTest : AppTest() {

    private val opened = ArrayList<ActivityController<*>>()

    /** The next screen [from] opened of [cls], built and set up. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitFor { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()
    }

    @Test
    fun theLoginPagesMoreMenuShowsTheServersEntriesToSomeoneLoggedOut() {
        server.state.locked { configs["pageMeEntries"] = mapOf("entries" to listOf(mapOf("id" to "guide", "text" to "A guide for newcomers",
                "url" to "https://example.com/guide", "icon" to ""))) }
        val host = Robolectric.buildActivity(Activity::class.java).setup().also { opened += it }.get()
        Navigator.openLogin(host)
        val login = next(host, FullScreenFragmentActivity::class.java)
        login.findViewById<View>(R.id.ivMenu).performClick()
        val menu = next(login, RgFragHubActivity::class.java)
        waitFor { "A guide for newcomers" in shownTexts(menu.window.decorView) }
        server.state.locked { configs.remove("pageMeEntries") }
        opened.reversed().forEach { it.pause().stop().destroy() }
    }
}
