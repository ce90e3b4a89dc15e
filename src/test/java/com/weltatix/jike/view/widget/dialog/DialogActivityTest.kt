package com.weltatix.jike.view.widget.dialog

import android.widget.TextView
import com.weltatix.jike.apiserver.ApiServer
import com.weltatix.jike.data.server.meta.DialogPayload
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserResponse
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.ui.activity.SingleFragmentActivity
import com.weltatix.jike.ui.fragment.EmptyFragment
import io.belvinor.jellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogActivityTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            ApiServer.shared()
        }
    }

    class Single : SingleFragmentActivity() {
        override fun requiresLogin() = false
        override fun createFragment() = EmptyFragment()
    }

    @After
    fun logout() = UserManager.getInstance().clear()

    @Test
    fun single() {
        val a = Robolectric.buildActivity(Single::class.java).setup().get()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.lay_container) is EmptyFragment)
    }

    @Test
    fun payloadDialogShowsAndClosesItsHost() {
        UserManager.getInstance().saveUserResponse(UserResponse().apply { user = User().apply { username = "u1" } })
        DialogUtil.openDialogActivity(DialogPayload().apply { title = "Hello"; description = "World" })
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val host = Robolectric.buildActivity(DialogActivity::class.java, intent).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Hello", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.dismiss()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(host.isFinishing)
    }
}
