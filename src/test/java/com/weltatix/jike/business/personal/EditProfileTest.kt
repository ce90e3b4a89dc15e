/*
 * Drives the profile-editing screens the way a user moves through them. Each screen is built by
 * Robolectric from the intent its predecessor started. Results a child screen would return are
 * delivered to its parent by hand with receiveResult, and saved values are read off the logged-in
 * user's record on the test server. Choosers slide pages in, so rows are tapped only once they are
 * drawn inside the window.
 */
package com.weltatix.jike.business.personal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.apiserver.routes.PeopleRoutes
import com.weltatix.jike.business.personal.ui.EditBioActivity
import com.weltatix.jike.business.personal.ui.EditPersonalInfoActivity
import com.weltatix.jike.business.personal.ui.EditSchoolInfoActivity
import com.weltatix.jike.business.personal.ui.IndustryChooserActivity
import com.weltatix.jike.business.personal.ui.SchoolChooserActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w360dp-h640dp")
class EditProfileTest : AppTest() {

    /** The edit-info screen as Navigator opens it. */
    private fun openEditInfo(): EditPersonalInfoActivity {
        // A plain host activity exists only to capture the intent Navigator starts from it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openEditPersonalInfo(host)
        return Robolectric.buildActivity(EditPersonalInfoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Remembers the last for-result intent, so a result can later be delivered against the very
     * request that asked for it.
     */
    private var lastRequest: android.content.Intent? = null

    /** The screen that [row] of [from] opens for a result. */
    private fun <T : Activity> openRow(from: Activity, row: Int, type: Class<T>): T {
        // Touching the row starts the child screen for a result; that request is kept before the
        // screen is built from it.
        touch(from.findViewById(row))
        lastRequest = shadowOf(from).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(type, lastRequest).setup().get()
    }

    /** The bio editor as the edit-info screen (opened by Navigator) opens it. */
    private fun openBioEditor(): Pair<EditPersonalInfoActivity, EditBioActivity> {
        val info = openEditInfo()
        return info to openRow(info, R.id.lay_bio, EditBioActivity::class.java)
    }

    /**
     * Collects the texts of every TextView under v, depth-first in child order.
     */
    private fun texts(v: View): List<String> = when {
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the list row under [root] that shows [text], once it stands on the screen (a chooser's page slides in). */
    private fun tapRow(root: View, text: String) {
        // Keeps the children of visible lists that show text and whose left edge lies inside the
        // window. On a 360dp window, a page still sliding in from the right has x at or past the
        // width and is skipped.
        fun rows() = root.tree().filterIsInstance<RecyclerView>().filter { it.isShown }
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                .filter { text in texts(it) && IntArray(2).also(it::getLocationInWindow)[0] in 0 until it.rootView.width }
        // a sliding page moves as frames are drawn (ViewPager scrolls in computeScroll), as on a phone
        val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
        waitFor { root.rootView.draw(frame); rows().isNotEmpty() }
        val row = rows().first()
        // Rows use one of two container ids, depending on the list.
        touch(row.findViewById<View>(R.id.lay_container) ?: row.findViewById(R.id.lay_content))
    }

    /**
     * Reads the text of the latest toast's custom view; null when no toast has shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    @Test
    fun editBioSavesAndShowsIt() {
        val me = loginAs("Eve")
        val (_, bio) = openBioEditor()
        // The spaces around the text check that the bio is trimmed before saving.
        bio.findViewById<EditText>(R.id.et_input).setText("  likes hiking ")
        touch(bio.findViewById(R.id.tvToolbarAction))
        // saved on the server (trimmed), then the editor closes
        waitFor { me.bio == "likes hiking" && bio.isFinishing }
        // the edit-info screen shows what the editor hands back
        assertEquals(Activity.RESULT_OK, shadowOf(bio).resultCode)
        // The edit-info screen reads the new bio from the "data" extra.
        assertEquals("likes hiking", shadowOf(bio).resultIntent.getStringExtra("data"))
    }

    @Test
    fun bioOfMoreThanSixLinesIsRefused() {
        val me = loginAs("Fay")
        val (_, bio) = openBioEditor()
        // Seven lines, one more than the limit the toast names.
        bio.findViewById<EditText>(R.id.et_input).setText("1\n2\n3\n4\n5\n6\n7")
        touch(bio.findViewById(R.id.tvToolbarAction))
        waitFor { toast() == "签名不能超过6行哦" }
        // A refused bio leaves the editor open.
        assertFalse(bio.isFinishing)
        // The server record keeps its empty bio.
        assertEquals("", me.bio)
    }

    @Test
    fun schoolNeedsANameThenIsPickedFromTheSearchAndSaved() {
        val me = loginAs("Gil")
        // Seeds the school search with one school, keyed by its name.
        PeopleRoutes.peopleState(server.state).schools["北方大学"] = "北京" to "本科"
        val info = openEditInfo()
        val chooser = openRow(info, R.id.lay_school, SchoolChooserActivity::class.java)
        // Saving before a school is named is refused with a toast.
        touch(chooser.findViewById(R.id.tvToolbarAction))
        waitFor { toast() == "请先填写你的学校" }
        assertFalse(chooser.isFinishing)
        val search = openRow(chooser, R.id.lay_school, EditSchoolInfoActivity::class.java)
        search.findViewById<EditText>(R.id.et_input_field).setText("北方")
        tapRow(search.findViewById(R.id.recycler_view), "北方大学")
        // Picking a search row ends the search screen at once.
        assertEquals(true, search.isFinishing)
        // Hands the search's answer to the chooser, as the platform would on return.
        shadowOf(chooser).receiveResult(lastRequest, Activity.RESULT_OK, shadowOf(search).resultIntent)
        touch(chooser.findViewById(R.id.tvToolbarAction))
        waitFor { chooser.isFinishing }
        assertEquals("北方大学", (me.profile["school"] as Map<*, *>)["name"])
    }

    @Test
    fun industryIsSavedOnlyOnceALastLevelIsPicked() {
        val me = loginAs("Hu")
        // One parent industry with a single child, so the chooser has exactly two levels.
        server.state.configs["userProfileIndustry"] = listOf(mapOf("id" to 1, "name" to "互联网",
                "children" to listOf(mapOf("id" to 11, "name" to "产品经理"))))
        try {
            // the answer reaches the chooser after its first layout, as a network answer does
            val chooser = server.state.locked {
                openRow(openEditInfo(), R.id.lay_industry, IndustryChooserActivity::class.java).also { c -> waitFor { c.viewPager.width > 0 } }
            }
            val save = chooser.findViewById<TextView>(R.id.tvToolbarAction)
            tapRow(chooser.viewPager, "互联网")
            // a parent level only opens its children
            assertEquals(View.GONE, save.visibility)
            // Picking the parent moves the pager to the children's page.
            waitFor { chooser.viewPager.currentItem == 1 }
            tapRow(chooser.viewPager, "产品经理")
            // Only a last-level pick shows the save action.
            assertEquals(View.VISIBLE, save.visibility)
            touch(save)
            waitFor { chooser.isFinishing }
            assertEquals("产品经理", me.profile["industry"])
            // The chosen name is both saved on the server and returned to the caller.
            assertEquals("产品经理", shadowOf(chooser).resultIntent.getStringExtra("data"))
        } finally {
            // The config lives in shared server state, so it is removed even when an assertion
            // fails.
            server.state.configs.remove("userProfileIndustry")
        }
    }

    @Test
    fun screenNameTooShortOrTakenIsRefused() {
        val me = loginAs("IvyFirst")
        // A second user already holds this name, so the server refuses it.
        server.state.addUser("TakenName")
        val info = openEditInfo()
        touch(info.findViewById(R.id.lay_screen_name))
        // The name dialog shows after the tap; it is polled until it is on screen.
        waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.et_text)
        val error = dialog.findViewById<TextView>(R.id.tv_error)
        // Two characters, below the four the error names; the error shows on the tap without any
        // server call.
        input.setText("ab")
        touch(dialog.findViewById(R.id.btn_ok))
        assertEquals("最少输入4个字符", error.text.toString())
        input.setText("TakenName")
        Thread.sleep(400) // a second tap within 400 ms is a double click (ClickGuard)
        touch(dialog.findViewById(R.id.btn_ok))
        // asked to confirm: a name can be changed once a year
        waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog() !== dialog }
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // the server refuses a name another user has: its message shows, the name stays
        waitFor { error.isShown }
        assertEquals("昵称已被占用", error.text.toString())
        // The refused name leaves the user's screen name unchanged.
        assertEquals("IvyFirst", me.screenName)
        // The dialog stays open so the name can be corrected.
        assertEquals(true, dialog.isShowing)
    }
}
