package com.weltatix.jike.business.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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

class SettingsTest : AppTest() {

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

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
        waitFor { "Hal" in texts(list.window.decorView) }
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
}
