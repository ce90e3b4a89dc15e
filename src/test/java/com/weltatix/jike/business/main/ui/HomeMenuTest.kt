/*
 * Opens the login page from a plain host activity for a logged-out user, then follows its menu
 * icon to the more page. It checks that page's server-driven entries, its help link, its titles
 * and its app-share dialog. moreFromTheLoginPage asserts the class of each screen as it opens, so
 * a wrong route fails there rather than in a later check.
 */
package com.weltatix.jike.business.main.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.widget.TextView
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.FullScreenFragmentActivity
import com.weltatix.jike.ui.activity.RgFragHubActivity
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The menu of more options (HomeMenuLayoutPresenter), as the login page opens it. */
@Config(qualifiers = "w360dp-h640dp")
class HomeMenuTest : AppTest() {

    /** The "more" page that the login page's menu icon opens, to someone logged out. */
    private fun moreFromTheLoginPage(): Activity {
        // The host activity only serves to start the login page; openStarted then builds the
        // activity it started.
        Navigator.openLogin(open(Intent(RuntimeEnvironment.getApplication(), Activity::class.java)))
        val login = openStarted()
        assertEquals(FullScreenFragmentActivity::class.java, login.javaClass)
        touch(login.findViewById(R.id.ivMenu))
        return openStarted().also { assertEquals(RgFragHubActivity::class.java, it.javaClass) }
    }

    @Test
    fun theLoginPagesMoreMenuShowsTheServersEntriesToSomeoneLoggedOut() {
        // The config lives in the shared server state, so it is set under locked. It is removed at
        // the end so later tests do not see the entry.
        server.state.locked { configs["pageMeEntries"] = mapOf("entries" to listOf(mapOf("id" to "guide", "text" to "A guide for newcomers",
                "url" to "https://example.com/guide", "icon" to ""))) }
        val menu = moreFromTheLoginPage()
        waitFor { "A guide for newcomers" in shownTexts(menu.window.decorView) }
        server.state.locked { configs.remove("pageMeEntries") }
    }

    @Test
    fun theMorePagesSupportCenterOpensTheHelpPageToSomeoneLoggedOut() {
        val menu = moreFromTheLoginPage()
        assertEquals("${server.url}/pages/helpFaq", webPageOpenedBy { touch(menu.findViewById(R.id.laySupportCenter)) })
    }

    @Test
    fun theMorePageHasOneTitleAndTitledRowsAndSharesTheAppLinkToSomeoneLoggedOut() {
        val menu = moreFromTheLoginPage()
        val texts = shownTexts(menu.window.decorView)
        // The title 更多 must appear exactly once among the shown texts.
        assertEquals(1, texts.count { it == "更多" })
        // The list of shown texts is the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("我的收藏", "支持中心")))
        touch(menu.findViewById(R.id.layShareApp))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("去找我的朋友", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // the entry "复制链接" copies the link, which has no sharer to name
        tapInDialog("复制链接")
        val clipboard = menu.getSystemService(ClipboardManager::class.java)
        // The clipboard is polled, as the copy may land after the tap.
        waitFor { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "https://m.share.example/share" }
    }
}
