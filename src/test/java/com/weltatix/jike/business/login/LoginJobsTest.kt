package com.weltatix.jike.business.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.weltatix.jike.business.launch.ui.SplashActivity
import com.weltatix.jike.business.login.newui.LoginWithCodeActivity
import com.weltatix.jike.business.login.ui.LoginWithPhoneCodeActivity
import com.weltatix.jike.business.login.ui.LoginWithPhonePasswordActivity
import com.weltatix.jike.business.login.ui.LoginDialogActivity
import com.weltatix.jike.business.login.ui.LoginFragment
import com.weltatix.jike.business.login.ui.PreLoginActivity
import com.weltatix.jike.global.SsoTokenManager
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.activity.FullScreenFragmentActivity
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.business.login.ui.BindPhoneActivity
import com.weltatix.jike.business.login.ui.ResetPasswordActivity
import com.weltatix.jike.business.login.ui.RetrievePasswordActivity
import com.weltatix.jike.business.login.ui.VerifyCodeActivity
import com.weltatix.jike.business.login.ui.VerifyPhoneActivity
import com.weltatix.jike.business.login.widget.PhoneInputView
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.business.web.ui.FullWebActivity
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.network.token.TokenStore
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The login screens as the app opens them on a phone-sized screen (its text measured as a phone measures it), against the API server replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class LoginJobsTest : AppTest() {

    /** The screens that [next] set up, closed at the test's end (a pre-login page left open acts on later logins). */
    private val controllers = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun phone() = "1390000" + (1000..9999).random()

    /** The intent with which [from] opened [cls] (other screens opened meanwhile are passed over). */
    private fun started(from: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == cls.name }
        return intent!!
    }

    /** The next activity the given one started, built and set up. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T = Robolectric.buildActivity(cls, started(from, cls)).also { controllers += it }.setup().get()

    /** The text of the app's last toast (its own view, R.layout.core_default_toast). */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast)?.text?.toString()

    private fun loggedInAs(username: String) =
            server.state.userOfAccessToken(TokenStore.accessToken)?.username == username &&
                    UserManager.getInstance().user?.username == username

    /** A code the server did not send, for [code]. */
    private fun wrongCode(code: String) = if (code == "000000") "111111" else "000000"

    /**
     * Types [wrong] into [input] and taps [page]'s action: refused with [refusal] ([whileRefused]
     * checks the page then); then types [right] and taps again.
     */
    private fun refusedThenAccepted(page: Activity, input: EditText, wrong: String, refusal: String, right: String, whileRefused: () -> Unit = {}) {
        input.setText(wrong)
        touch(page.findViewById(R.id.tv_action))
        waitFor { toastText() == refusal }
        whileRefused()
        Thread.sleep(400) // a second tap within 400 ms is a double click (ClickGuard)
        input.setText(right)
        touch(page.findViewById(R.id.tv_action))
    }

    @Test
    fun loginWithPhoneAndCodeFromTheInvitePage() {
        val phone = phone()
        val user = server.state.addUser("Ann", "+86", phone)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openInviteCode(host)
        val invite = next(host, FullScreenFragmentActivity::class.java)
        invite.findViewById<PhoneInputView>(R.id.etInput).etUp!!.setText(phone)
        invite.findViewById<View>(R.id.ivEntry).performClick()
        val codePage = next(invite, LoginWithCodeActivity::class.java)
        // the page asks for a code as it opens; the "phone" reads it from the server's outbox
        waitFor { server.state.lastSmsCode("+86", phone) != null }
        codePage.findViewById<EditText>(R.id.etCode).setText(server.state.lastSmsCode("+86", phone))
        touch(codePage.findViewById(R.id.tvLogin))
        started(codePage, MainActivity::class.java)
        waitFor { loggedInAs(user.username) }
    }

    @Test
    fun loginWithPhoneAndPasswordRefusesAWrongPassword() {
        val phone = phone()
        val user = server.state.addUser("Bob", "+86", phone, "right123")
        val codePage = Robolectric.buildActivity(LoginWithPhoneCodeActivity::class.java).setup().get()
        codePage.findViewById<PhoneInputView>(R.id.phone_input).etUp!!.setText(phone)
        touch(codePage.findViewById(R.id.tv_login_with_phone_password))
        val page = next(codePage, LoginWithPhonePasswordActivity::class.java)
        // refused with the server's words; the page stays and nobody is logged in
        refusedThenAccepted(page, page.findViewById(R.id.et_down), "wrong123", "手机号或密码错误", "right123") {
            assertFalse(page.isFinishing)
            assertNull(UserManager.getInstance().user)
        }
        waitFor { page.isFinishing && loggedInAs(user.username) }
    }

    @Test
    fun newNumberVerifiesItsCodeAndSetsAPassword() {
        val phone = phone()
        val codePage = Robolectric.buildActivity(LoginWithPhoneCodeActivity::class.java).setup().get()
        codePage.findViewById<PhoneInputView>(R.id.phone_input).etUp!!.setText(phone)
        touch(codePage.findViewById(R.id.tv_action))
        val verify = next(codePage, VerifyCodeActivity::class.java)
        val code = server.state.lastSmsCode("+86", phone)!!
        refusedThenAccepted(verify, verify.findViewById(R.id.et_down), wrongCode(code), "验证码错误", code) {
            assertNull(server.state.userByPhone("+86", phone))
        }
        // registered and logged in; a new account is asked for a password, sent with its token
        val setPassword = next(verify, ResetPasswordActivity::class.java)
        val user = server.state.userByPhone("+86", phone)!!
        waitFor { loggedInAs(user.username) }
        setPassword.findViewById<EditText>(R.id.et_down).setText("pass1234")
        touch(setPassword.findViewById(R.id.tv_action))
        waitFor { setPassword.isFinishing }
        assertEquals("pass1234", user.password)
        waitFor { toastText()?.endsWith("成功") == true }
        assertEquals("密码设置成功", toastText())
    }

    @Test
    fun retrievePasswordWithACodeThenLogsInWithTheNewOne() {
        val phone = phone()
        val user = server.state.addUser("Cat", "+86", phone, "old12345")
        val passwordPage = Robolectric.buildActivity(LoginWithPhonePasswordActivity::class.java).setup().get()
        touch(passwordPage.findViewById(R.id.tv_retrieve_password))
        val retrieve = next(passwordPage, RetrievePasswordActivity::class.java)
        retrieve.findViewById<EditText>(R.id.et_up).setText(phone)
        touch(retrieve.findViewById(R.id.tvGetCode))
        waitFor { server.state.lastSmsCode("+86", phone) != null }
        retrieve.findViewById<EditText>(R.id.et_down).setText(server.state.lastSmsCode("+86", phone))
        touch(retrieve.findViewById(R.id.tv_action))
        val reset = next(retrieve, ResetPasswordActivity::class.java)
        reset.findViewById<EditText>(R.id.et_down).setText("new12345")
        touch(reset.findViewById(R.id.tv_action))
        waitFor { reset.isFinishing && loggedInAs(user.username) }
        assertEquals("new12345", user.password)
    }

    @Test
    fun verifyThePhoneThenBindAnotherNumber() {
        val me = loginAs("Dan")
        val newPhone = phone()
        val verifyPhone = Robolectric.buildActivity(VerifyPhoneActivity::class.java,
                Intent().putExtra("codeAction", "BIND_PHONE_AUTH")).setup().get()
        touch(verifyPhone.findViewById(R.id.tv_action))
        val verify = next(verifyPhone, VerifyCodeActivity::class.java)
        verify.findViewById<EditText>(R.id.et_down).setText(server.state.lastSmsCode("+86", me.phone!!))
        touch(verify.findViewById(R.id.tv_action))
        // a verified owner goes on to bind a new number
        val bind = next(verify, BindPhoneActivity::class.java)
        bind.findViewById<EditText>(R.id.et_up).setText(newPhone)
        touch(bind.findViewById(R.id.tvGetCode))
        waitFor { server.state.lastSmsCode("+86", newPhone) != null }
        bind.findViewById<EditText>(R.id.et_down).setText(server.state.lastSmsCode("+86", newPhone))
        touch(bind.findViewById(R.id.tv_action))
        waitFor { bind.isFinishing && toastText()?.endsWith("成功") == true }
        assertEquals("修改成功", toastText())
        assertEquals(newPhone, me.phone)
    }

    @Test
    fun preLoginSkipOpensTheLoginDialog() {
        val pre = Robolectric.buildActivity(PreLoginActivity::class.java).setup().get()
        // the server's config has the skip button on: it fades in
        val skip = pre.findViewById<View>(R.id.tvSkip)
        waitFor { skip.alpha > 0f }
        touch(skip)
        // no novice guide on the server: the login window comes next
        val dialogHost = next(pre, LoginDialogActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<View>(R.id.login_flexbox))
        dialog.dismiss()
        waitFor { dialogHost.isFinishing }
    }

    @Test
    fun preLoginSkipWorksAgainAfterTheLoginDialogIsClosed() {
        val preScreen = Robolectric.buildActivity(PreLoginActivity::class.java).setup().also { controllers += it }
        val pre = preScreen.get()
        val skip = pre.findViewById<View>(R.id.tvSkip)
        waitFor { skip.alpha > 0f }
        touch(skip)
        // the login window covers the page; closing it brings the page back
        val dialogHost = next(pre, LoginDialogActivity::class.java)
        preScreen.pause()
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { dialogHost.isFinishing }
        preScreen.resume()
        // a second tap within 400 ms counts as a double tap and is dropped
        Thread.sleep(400)
        // skip opens the login window again
        touch(skip)
        started(pre, LoginDialogActivity::class.java)
    }

    @Test
    fun logoutForgetsTheUserAndOpensLogin() {
        loginAs("Eve")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openNewSetting(host)
        val settings = next(host, RgFragHubActivity::class.java)
        // the settings' logout row asks first; its confirm button logs out
        touch(settings.findViewById(R.id.lay_logout))
        touch((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val login = started(settings, FullScreenFragmentActivity::class.java)
        assertEquals(LoginFragment::class.java, login.getSerializableExtra("fragment_hub"))
        assertFalse(UserManager.getInstance().isLoginUser)
        assertNull(SsoTokenManager.getInstance().token)
    }

    @Test
    fun anExpiredTokenIsRefreshedWithTheRefreshToken() {
        val me = loginAs("Fay")
        val before = TokenStore.accessToken
        server.state.expireAccessTokens()
        AccountApi.getProfile(null).subscribe({}, {})
        // the refused request makes the app trade its refresh token for a live session
        waitFor { TokenStore.accessToken != before && server.state.userOfAccessToken(TokenStore.accessToken) === me }
    }

    @Test
    fun phoneAndCodeAreCheckedBeforeAnythingIsSent() {
        val phone = phone()
        val codePage = Robolectric.buildActivity(LoginWithPhoneCodeActivity::class.java).setup().get()
        val input = codePage.findViewById<PhoneInputView>(R.id.phone_input).etUp!!
        Thread.sleep(400)
        // a mainland number has 11 digits and starts with 13-19
        refusedThenAccepted(codePage, input, "1200000" + phone.takeLast(4), "手机号格式不正确", phone)
        val verify = next(codePage, VerifyCodeActivity::class.java)
        // a code has 6 characters: a shorter one is refused on the page
        verify.findViewById<EditText>(R.id.et_down).setText(server.state.lastSmsCode("+86", phone)!!.take(5))
        touch(verify.findViewById(R.id.tv_action))
        waitFor { toastText() == "请输入 6 位验证码" }
        assertNull(server.state.userByPhone("+86", phone))
    }

    @Test
    fun aLoggedOutStartLeavesThePhoneCodePageAlone() {
        // no live session, as after a new install: the start's unread count is not asked for, so
        // no refused request reports an expired login and opens the login page over this one
        server.state.userOfAccessToken(TokenStore.accessToken)?.let { server.state.closeSessions(it.username) }
        MeEntryRepository.register()
        val codePage = Robolectric.buildActivity(LoginWithPhoneCodeActivity::class.java).setup().get()
        repeat(30) { waitFor { true }; Thread.sleep(50) }
        assertNull(shadowOf(codePage).nextStartedActivity)
        assertNull(toastText())
    }

    @Test
    fun theLoginPageStaysOpenForSomeoneLoggedOut() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openLogin(host)
        val login = next(host, FullScreenFragmentActivity::class.java)
        // it shows the ways to log in, rather than asking for a login again and closing
        assertFalse(login.isFinishing)
        assertNotNull(login.findViewById<View>(R.id.login_flexbox))
        assertNull(shadowOf(login).nextStartedActivity)
        // and so does its "more" page
        touch(login.findViewById(R.id.ivMenu))
        assertFalse(next(login, RgFragHubActivity::class.java).isFinishing)
        // its back icon closes it
        touch(login.findViewById(R.id.ivBack))
        assertTrue(login.isFinishing)
    }

    @Test
    fun theLoginWindowsAgreementLinkOpensTheAgreement() {
        loginWindowFromTheStart()
        val tips = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTips)
        assertEquals("${server.url}/pages/appAgreement?displayHeaderShareIcon=false", webPageOpenedBy { touchWords(tips, "Jellow用户使用协议") })
    }

    /** A finger's down and up in the middle of [words] in [tips] (the link is one part of the line, not its centre). */
    private fun touchWords(tips: TextView, words: String) {
        val middle = tips.text.indexOf(words) + words.length / 2
        val line = tips.layout.getLineForOffset(middle)
        val at = IntArray(2).also { tips.getLocationInWindow(it) }
        val x = at[0] + tips.totalPaddingLeft + tips.layout.getPrimaryHorizontal(middle)
        val y = at[1] + tips.totalPaddingTop + (tips.layout.getLineTop(line) + tips.layout.getLineBottom(line)) / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val time = SystemClock.uptimeMillis()
            MotionEvent.obtain(time, time, action, x, y, 0).also { tips.rootView.dispatchTouchEvent(it) }.recycle()
        }
    }

    @Test
    fun aRevokedSessionIsToldAndLeadsToLogin() {
        val me = loginAs("Gus")
        // any screen of the app
        val host = Robolectric.buildActivity(FullWebActivity::class.java, Intent().putExtra("url", "${server.url}/pages/share")).setup().get()
        // signed out elsewhere: neither token is good any more, so the refresh fails too
        server.state.closeSessions(me.username)
        var refused = false
        AccountApi.getProfile(null).subscribe({}, { refused = true })
        waitFor { refused && toastText() == "登录信息已过期，请重新登录" }
        assertEquals(LoginFragment::class.java, started(host, FullScreenFragmentActivity::class.java).getSerializableExtra("fragment_hub"))
        // what the refusal still posts shows within this test
        repeat(20) { waitFor { true }; Thread.sleep(20) }
    }

    // a new user, from the app's start: pre-login → its "more" button → login window → phone login
    // (or its phone button → phone login) → main screen

    /** Splash → the pre-login page. */
    private fun preLoginFromTheStart(): PreLoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).also { controllers += it }.setup().get()
        return next(splash, PreLoginActivity::class.java)
    }

    /** The login button under [box] (a page or window holding the login buttons) that reads [label]. */
    private fun loginButton(box: View, label: Int): View {
        val icons = box.findViewById<ViewGroup>(R.id.login_flexbox)
        return (0 until icons.childCount).map { icons.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvPlatform).text == box.context.getString(label) }
    }

    /** The pre-login page → its "more" button: the login window. */
    private fun loginWindowFromTheStart(): Pair<PreLoginActivity, LoginDialogActivity> {
        val pre = preLoginFromTheStart()
        touch(loginButton(pre.window.decorView, R.string.more_login))
        val window = next(pre, LoginDialogActivity::class.java)
        // the window slides in from the bottom and settles
        val sheet = ShadowDialog.getLatestDialog().findViewById<View>(R.id.design_bottom_sheet)
        waitFor { sheet.isShown && sheet.translationY == 0f && BottomSheetBehavior.from(sheet).state != BottomSheetBehavior.STATE_SETTLING }
        return pre to window
    }

    /** The login window → its phone icon: the phone login screen. */
    private fun phoneLoginFromTheStart(): Pair<PreLoginActivity, LoginWithPhoneCodeActivity> {
        val (pre, window) = loginWindowFromTheStart()
        touch(loginButton(ShadowDialog.getLatestDialog().window!!.decorView, R.string.phone_login))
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
        codePage.findViewById<PhoneInputView>(R.id.phone_input).etUp!!.setText(phone)
        touch(codePage.findViewById(R.id.tv_action))
        val verify = next(codePage, VerifyCodeActivity::class.java)
        val code = server.state.lastSmsCode("+86", phone)!!
        refusedThenAccepted(verify, verify.findViewById(R.id.et_down), wrongCode(code), "验证码错误", code) { assertFalse(pre.isFinishing) }
        reachesMainWith(pre, "Hal's first post")
    }

    @Test
    fun newUserReachesPasswordRetrievalAndLogsInWithPhoneAndPassword() {
        val phone = phone()
        val user = server.state.addUser("Ida", "+86", phone, "right123")
        server.state.addPost(user.username, "Ida's first post")
        // the pre-login page's own phone button
        val pre = preLoginFromTheStart()
        touch(loginButton(pre.window.decorView, R.string.phone_login))
        val codePage = next(pre, LoginWithPhoneCodeActivity::class.java)
        codePage.findViewById<PhoneInputView>(R.id.phone_input).etUp!!.setText(phone)
        touch(codePage.findViewById(R.id.tv_login_with_phone_password))
        val page = next(codePage, LoginWithPhonePasswordActivity::class.java)
        refusedThenAccepted(page, page.findViewById(R.id.et_down), "wrong123", "手机号或密码错误", "right123") {
            // a forgotten password is retrieved from here
            touch(page.findViewById(R.id.tv_retrieve_password))
            assertFalse(next(page, RetrievePasswordActivity::class.java).isFinishing)
        }
        reachesMainWith(pre, "Ida's first post")
    }
}
