package com.weltatix.jike.business.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.login.ui.LoginDialogActivity
import com.weltatix.jike.business.login.ui.LoginWithPhoneCodeActivity
import com.weltatix.jike.business.login.ui.LoginWithPhonePasswordActivity
import com.weltatix.jike.business.login.ui.PreLoginActivity
import com.weltatix.jike.business.login.ui.RetrievePasswordActivity
import com.weltatix.jike.business.login.ui.VerifyCodeActivity
import com.weltatix.jike.business.login.widget.PhoneInputView
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A new user, from the app's start: pre-login → skip → login window → phone login → main screen. */
class NewUserLoginTest : AppTest() {

    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun phone() = "1370000" + (1000..9999).random()

    /** The next [cls] that [from] started (other screens opened meanwhile are passed over), set up. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var intent: Intent? = null
        waitFor { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == cls.name }
        return Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()
    }

    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    /** Splash → pre-login → its skip button → the login window → its phone icon: the phone login screen. */
    private fun phoneLoginFromTheStart(): Pair<PreLoginActivity, LoginWithPhoneCodeActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).also { controllers += it }.setup().get()
        val pre = next(splash, PreLoginActivity::class.java)
        // the server's config has the skip button on
        val skip = pre.findViewById<View>(R.id.tvSkip)
        waitFor { skip.isShown }
        skip.performClick()
        val window = next(pre, LoginDialogActivity::class.java)
        val icons = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.login_flexbox)
        (0 until icons.childCount).map { icons.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvPlatform).text == pre.getString(R.string.phone_login) }
                .performClick()
        // the window closes and the phone login opens
        waitFor { window.isFinishing }
        return pre to next(window, LoginWithPhoneCodeActivity::class.java)
    }

    /** The main screen the pre-login page opened as it closed, with [post] in its feed. */
    private fun reachesMainWith(pre: PreLoginActivity, post: String) {
        val main = next(pre, MainActivity::class.java)
        assertTrue(pre.isFinishing)
        waitFor { post in shownTexts(main.window.decorView) }
    }

    @Test
    fun newUserLogsInWithPhoneAndCode() {
        val phone = phone()
        val user = server.state.addUser("Hal", "+86", phone)
        server.state.addPost(user.username, "Hal's first post")
        val (pre, codePage) = phoneLoginFromTheStart()
        codePage.findViewById<PhoneInputView>(R.id.phone_input_view).etUp!!.setText(phone)
        codePage.findViewById<View>(R.id.tv_action).performClick()
        val verify = next(codePage, VerifyCodeActivity::class.java)
        val code = server.state.lastSmsCode("+86", phone)!!
        val input = verify.findViewById<EditText>(R.id.et_down)
        input.setText(if (code == "000000") "111111" else "000000")
        verify.findViewById<View>(R.id.tv_action).performClick()
        waitFor { toastText() == "验证码错误" }
        assertFalse(pre.isFinishing)
        Thread.sleep(400) // a second tap within 400 ms is a double click (ClickGuard)
        input.setText(code)
        verify.findViewById<View>(R.id.tv_action).performClick()
        reachesMainWith(pre, "Hal's first post")
    }

    @Test
    fun newUserReachesPasswordRetrievalAndLogsInWithPhoneAndPassword() {
        val phone = phone()
        val user = server.state.addUser("Ida", "+86", phone, "right123")
        server.state.addPost(user.username, "Ida's first post")
        val (pre, codePage) = phoneLoginFromTheStart()
        codePage.findViewById<PhoneInputView>(R.id.phone_input_view).etUp!!.setText(phone)
        codePage.findViewById<View>(R.id.tv_login_with_phone_password).performClick()
        val page = next(codePage, LoginWithPhonePasswordActivity::class.java)
        val password = page.findViewById<EditText>(R.id.et_down)
        password.setText("wrong123")
        page.findViewById<View>(R.id.tv_action).performClick()
        waitFor { toastText() == "手机号或密码错误" }
        // a forgotten password is retrieved from here
        page.findViewById<View>(R.id.tv_retrieve_password).performClick()
        assertFalse(next(page, RetrievePasswordActivity::class.java).isFinishing)
        Thread.sleep(400)
        password.setText("right123")
        page.findViewById<View>(R.id.tv_action).performClick()
        reachesMainWith(pre, "Ida's first post")
    }
}
