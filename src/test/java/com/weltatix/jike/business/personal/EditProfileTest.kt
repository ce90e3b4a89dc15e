package com.weltatix.jike.business.personal

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.weltatix.jike.business.personal.ui.EditBioActivity
import com.weltatix.jike.business.personal.ui.EditPersonalInfoActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EditProfileTest : AppTest() {

    /** The bio editor as the edit-info screen (opened by Navigator) opens it. */
    private fun openBioEditor(): Pair<EditPersonalInfoActivity, EditBioActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openEditPersonalInfo(host)
        val info = Robolectric.buildActivity(EditPersonalInfoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        info.findViewById<android.view.View>(R.id.lay_bio).performClick()
        val bio = Robolectric.buildActivity(EditBioActivity::class.java, shadowOf(info).nextStartedActivityForResult.intent).setup().get()
        return info to bio
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    @Test
    fun editBioSavesAndShowsIt() {
        val me = loginAs("Eve")
        val (_, bio) = openBioEditor()
        bio.findViewById<EditText>(R.id.et_input).setText("  likes hiking ")
        bio.findViewById<TextView>(R.id.tvToolbarAction).performClick()
        // saved on the server (trimmed), then the editor closes
        waitFor { me.bio == "likes hiking" && bio.isFinishing }
        // the edit-info screen shows what the editor hands back
        assertEquals(Activity.RESULT_OK, shadowOf(bio).resultCode)
        assertEquals("likes hiking", shadowOf(bio).resultIntent.getStringExtra("data"))
    }

    @Test
    fun bioOfMoreThanSixLinesIsRefused() {
        val me = loginAs("Fay")
        val (_, bio) = openBioEditor()
        bio.findViewById<EditText>(R.id.et_input).setText("1\n2\n3\n4\n5\n6\n7")
        bio.findViewById<TextView>(R.id.tvToolbarAction).performClick()
        waitFor { toast() == "签名不能超过6行哦" }
        assertFalse(bio.isFinishing)
        assertEquals("", me.bio)
    }
}
