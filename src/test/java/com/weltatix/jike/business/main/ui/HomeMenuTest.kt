package com.weltatix.jike.business.main.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.FullScreenFragmentActivity
import com.weltatix.jike.ui.activity.RgFragHubActivity
import io.belvinor.jellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The menu of more options (HomeMenuLayoutPresenter), as the login page opens it. */
class HomeMenuTest : AppTest() {

    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** The next screen [from] opened of [cls], built and set up. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitFor { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()
    }

    /** The "more" page that the login page's menu icon opens, to someone logged out. */
    private fun moreFromTheLoginPage(): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().also { opened += it }.get()
        Navigator.openLogin(host)
        val login = next(host, FullScreenFragmentActivity::class.java)
        login.findViewById<View>(R.id.ivMenu).performClick()
        return next(login, RgFragHubActivity::class.java)
    }

    @Test
    fun theLoginPagesMoreMenuShowsTheServersEntriesToSomeoneLoggedOut() {
        server.state.locked { configs["pageMeEntries"] = mapOf("entries" to listOf(mapOf("id" to "guide", "text" to "A guide for newcomers",
                "url" to "https://example.com/guide", "icon" to ""))) }
        val menu = moreFromTheLoginPage()
        waitFor { "A guide for newcomers" in shownTexts(menu.window.decorView) }
        server.state.locked { configs.remove("pageMeEntries") }
    }

    @Test
    fun theMorePagesSupportCenterOpensTheHelpPageToSomeoneLoggedOut() {
        val menu = moreFromTheLoginPage()
        assertEquals("${server.url}/pages/helpFaq", webPageOpenedBy { menu.findViewById<View>(R.id.laySupportCenter).performClick() })
    }

    @Test
    fun theMorePageHasOneTitleAndTitledRowsAndSharesTheAppLinkToSomeoneLoggedOut() {
        val menu = moreFromTheLoginPage()
        val texts = shownTexts(menu.window.decorView)
        assertEquals(1, texts.count { it == "更多" })
        assertTrue(texts.toString(), texts.containsAll(listOf("我的收藏", "支持中心")))
        menu.findViewById<View>(R.id.layShareApp).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("去找我的朋友", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // the entry "复制链接" copies the link, which has no sharer to name
        tapInDialog("复制链接")
        val clipboard = menu.getSystemService(ClipboardManager::class.java)
        waitFor { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "https://m.share.example/share" }
    }
}
