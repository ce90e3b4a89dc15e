/*
 * Opens the settings page through Navigator and taps its rows, checking the screen each row starts
 * and its effect on the server or the session. openSettings builds a plain host screen, opens
 * settings from it and verifies that the fragment hub shows the settings fragment. pageOpenedBy
 * reads the web address a row opens, then opens and closes that web screen so the next tap starts
 * from settings again. Several tests tap rows again after coming back from another screen. Rows
 * that end the session or clear the cache act only after the dialog's positive button.
 */
package com.weltatix.jike.business.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import com.weltatix.jike.apiserver.routes.PeopleRoutes
import com.weltatix.jike.business.collect.CollectListFragment
import com.weltatix.jike.business.personal.ui.EditPersonalInfoActivity
import com.weltatix.jike.business.setting.ui.NewSettingFragment
import com.weltatix.jike.business.web.ui.WebActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w360dp-h640dp")
class SettingsTest : AppTest() {

    /** The settings page as the own profile's settings button opens it, in front of that screen. */
    private fun openSettings(): Activity {
        val host = open(Intent(RuntimeEnvironment.getApplication(), Activity::class.java))
        Navigator.openNewSetting(host)
        // openStarted builds the screen Navigator started from the host; its fragment_hub extra
        // names the fragment shown.
        return openStarted().also { assertEquals(NewSettingFragment::class.java, it.intent.getSerializableExtra("fragment_hub")) }
    }

    /** The address of the page that [row] opens; its web screen covers the settings until the back key. */
    private fun pageOpenedBy(settings: Activity, row: Int): String {
        val url = webPageOpenedBy { touch(settings.findViewById(row)) }
        android.webkit.CookieSyncManager.createInstance(settings) // as the system's web view does
        open(Intent(settings, WebActivity::class.java).putExtra("url", url))
        back()
        return url
    }

    @Test
    fun privacyRowListsBlockedUsers() {
        val me = loginAs("Gus")
        val hal = server.state.addUser("Hal")
        // Blocks are kept per blocker's username; getOrPut creates an ordered empty set the first
        // time.
        com.weltatix.jike.apiserver.routes.PeopleRoutes.peopleState(server.state).blocks.getOrPut(me.username) { LinkedHashSet() } += hal.username
        val settings = openSettings()
        touch(settings.findViewById(R.id.lay_private))
        val list = openStarted()
        waitFor { "Hal" in shownTexts(list.window.decorView) }
    }

    @Test
    fun agreementAndPrivacyRowsOpenTheServersPagesAlsoAfterComingBack() {
        loginAs("Hub")
        val settings = openSettings()
        assertEquals("${server.url}/pages/appAgreement", pageOpenedBy(settings, R.id.layUserAgreement))
        assertEquals("${server.url}/pages/privacyPolicy", pageOpenedBy(settings, R.id.layPrivacyPolicy))
        // Visiting the agreement again after the privacy page checks that the row still opens its
        // own address.
        assertEquals("${server.url}/pages/appAgreement", pageOpenedBy(settings, R.id.layUserAgreement))
    }

    @Test
    fun rowsAnswerAfterComingBackFromEditProfile() {
        loginAs("Lu")
        val settings = openSettings()
        touch(settings.findViewById(R.id.lay_edit_profile))
        assertEquals(EditPersonalInfoActivity::class.java, openStarted().javaClass)
        back()
        touch(settings.findViewById(R.id.lay_my_collects))
        // Rows are checked through the intents settings started after the edit screen was closed
        // with back.
        assertEquals(CollectListFragment::class.java, shadowOf(settings).nextStartedActivity.getSerializableExtra("fragment_hub"))
        touch(settings.findViewById(R.id.lay_edit_profile))
        assertEquals(EditPersonalInfoActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }

    @Test
    fun logoutRowEndsTheSessionOnlyAfterConfirming() {
        loginAs("Ida")
        val settings = openSettings()
        touch(settings.findViewById(R.id.lay_logout))
        waitFor { ShadowDialog.getLatestDialog() != null }
        // Showing the dialog alone does not end the session.
        assertEquals(true, UserManager.getInstance().isLoginUser)
        val dialog = ShadowDialog.getLatestDialog()
        (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
                ?: (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !UserManager.getInstance().isLoginUser }
    }

    @Test
    fun greetRowListsGreetersAndCacheIsClearedOnlyAfterConfirming() {
        val me = loginAs("Jed")
        val kit = server.state.addUser("Kit Greeter")
        // The last argument is the current day as whole days since the epoch. For example,
        // 1,710,000,000,000 ms divided by 86,400,000 gives 19,791.
        server.state.locked { PeopleRoutes.peopleState(this).greets += PeopleRoutes.Greet(kit.username, me.username, 2, System.currentTimeMillis() / 86_400_000L) }
        val settings = openSettings()
        // who greeted the avatar today
        touch(settings.findViewById(R.id.lay_avatar_greet))
        val greets = openStarted()
        waitFor { shownTexts(greets.window.decorView).any { "Kit Greeter" in it } }
        back()
        touch(settings.findViewById(R.id.lay_clear_cache))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()
        // Before confirming, the cache-cleared toast must not be showing.
        org.junit.Assert.assertNotEquals("缓存已清除", toast())
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { toast() == "缓存已清除" }
    }
}
