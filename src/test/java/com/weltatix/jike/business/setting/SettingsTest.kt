package com.weltatix.jike.business.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.weltatix.jike.apiserver.routes.PeopleRoutes
import com.weltatix.jike.business.collect.CollectListFragment
import com.weltatix.jike.business.personal.ui.EditPersonalInfoActivity
import com.weltatix.jike.business.setting.ui.NewSettingFragment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.activity.RgFragHubActivity
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {

    /** The settings page as the own profile's settings button opens it. */
    private fun openSettings(): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openNewSetting(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(NewSettingFragment::class.java, intent.getSerializableExtra("fragment_hub"))
        return Robolectric.buildActivity(RgFragHubActivity::class.java, intent).setup().get()
    }

    @Test
    fun privacyRowListsBlockedUsers() {
        val me = loginAs("Gus")
        val hal = server.state.addUser("Hal")
        com.weltatix.jike.apiserver.routes.PeopleRoutes.peopleState(server.state).blocks.getOrPut(me.username) { LinkedHashSet() } += hal.username
        val settings = openSettings()
        settings.findViewById<View>(R.id.lay_private).performClick()
        val list = Robolectric.buildActivity(RgFragHubActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        waitFor { "Hal" in shownTexts(list.window.decorView) }
    }

    @Test
    fun agreementAndPrivacyRowsOpenTheServersPages() {
        loginAs("Hub")
        val settings = openSettings()
        assertEquals("${server.url}/pages/appAgreement", webPageOpenedBy { settings.findViewById<View>(R.id.layUserAgreement).performClick() })
        assertEquals("${server.url}/pages/privacyPolicy", webPageOpenedBy { settings.findViewById<View>(R.id.layPrivacyPolicy).performClick() })
    }

    @Test
    fun logoutRowEndsTheSessionOnlyAfterConfirming() {
        loginAs("Ida")
        val settings = openSettings()
        settings.findViewById<View>(R.id.lay_logout).performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals(true, UserManager.getInstance().isLoginUser)
        val dialog = ShadowDialog.getLatestDialog()
        (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
                ?: (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !UserManager.getInstance().isLoginUser }
    }

    @Test
    fun rowsOpenTheirPagesAndClearCacheOnlyAfterConfirming() {
        val me = loginAs("Jed")
        val kit = server.state.addUser("Kit Greeter")
        server.state.locked { PeopleRoutes.peopleState(this).greets += PeopleRoutes.Greet(kit.username, me.username, 2, System.currentTimeMillis() / 86_400_000L) }
        val settings = openSettings()
        settings.findViewById<View>(R.id.lay_edit_profile).performClick()
        assertEquals(EditPersonalInfoActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        settings.findViewById<View>(R.id.lay_my_collects).performClick()
        assertEquals(CollectListFragment::class.java, shadowOf(settings).nextStartedActivity.getSerializableExtra("fragment_hub"))
        // who greeted the avatar today
        settings.findViewById<View>(R.id.lay_avatar_greet).performClick()
        val greets = Robolectric.buildActivity(RgFragHubActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        waitFor { shownTexts(greets.window.decorView).any { "Kit Greeter" in it } }
        settings.findViewById<View>(R.id.lay_clear_cache).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()
        org.junit.Assert.assertNotEquals("缓存已清除", toast())
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { toast() == "缓存已清除" }
    }
}
