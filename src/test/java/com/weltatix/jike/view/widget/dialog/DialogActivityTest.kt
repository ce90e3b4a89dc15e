/*
 * Checks that DialogUtil.openDialogActivity starts DialogActivity with a payload whose title and
 * description the dialog shows, and that dismissing the dialog finishes the host. The dialog is
 * reached through ShadowDialog.getLatestDialog because it has its own window, apart from the
 * activity's views.
 */
package com.weltatix.jike.view.widget.dialog

import android.widget.TextView
import com.weltatix.jike.data.server.meta.DialogPayload
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DialogActivityTest : AppTest() {

    @Test
    fun payloadDialogShowsOverItsHostAndClosesIt() {
        loginAs()
        DialogUtil.openDialogActivity(DialogPayload().apply { title = "Hello"; description = "World" })
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val host = Robolectric.buildActivity(DialogActivity::class.java, intent).setup().get()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Hello", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("World", dialog.findViewById<TextView>(R.id.tv_description).text.toString())
        // The host does not finish at the moment of dismissal, so the test waits for it rather
        // than asserting at once.
        dialog.dismiss()
        waitFor { host.isFinishing }
    }
}
