/*
 * Signs a user in with either an SMS code or a password, using the country code, phone and
 * username passed in the launch intent. checkIntent fills those fields before setupContent builds
 * the screen, and an empty username starts in SMS mode and sends a code at once. A long press on
 * the label switches between the two modes, the retry button resends a code with a 20-second
 * countdown, and the login button picks one of three AccountApi calls. Login stays disabled until
 * at least six characters are typed.
 */
package com.weltatix.jike.business.login.newui

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.view.View
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.widget.feedback.GradualMaskFeedback
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_new_login_with_code.*
import java.util.concurrent.TimeUnit

class LoginWithCodeActivity : ViewCacheActivity() {
    /**
     * Filled from intent extras in checkIntent, and any missing extra becomes an empty string.
     */
    private var countryCode = ""
    private var phone = ""
    private var username = ""
    /**
     * True selects SMS-code login; false selects password login by username or phone.
     */
    private var smsMode = true

    // reachable before logging in (login, guide and web pages)
    override fun requiresLogin() = false

    override fun checkIntent(intent: Intent): Boolean {
        countryCode = intent.getStringExtra("countryCode") ?: ""
        phone = intent.getStringExtra("phone") ?: ""
        username = intent.getStringExtra("username") ?: ""
        // Any non-empty username starts the screen in password mode; without one, the screen
        // starts in SMS mode.
        smsMode = username.isEmpty()
        return super.checkIntent(intent)
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_new_login_with_code

    @SuppressLint("SetTextI18n")
    override fun setupContent() {
        super.setupContent()
        StatusBarUtils.adjustContentPadding(this)
        // Stays disabled until the text watcher sees a valid length.
        tvLogin.isEnabled = false
        ViewDecorator.newCornerFill(R.color.jike_blue_ar50).setRadius(8f).bind(tvLogin)
        ViewDecorator.newStroke(R.color.divider_gray).setCornerRadius(8f).bind(etCode)

        tvLogin attachTouchFeedback GradualMaskFeedback(dip(4))
        tvRetry attachTouchFeedback ScaleTouchFeedback()

        if (smsMode) {
            requestSmsCode()
            tvSendTip.text = "短信验证码已发送至 $countryCode $phone"
        } else {
            tvSendTip.visibility = View.GONE
        }

        // Shared by the first render and the long-press toggle so that the input type, hint, label
        // and retry visibility always match smsMode.
        val updateMode = {
            val hint = if (smsMode) "输入验证码" else "输入密码"
            etCode.inputType = if (smsMode) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            etCode.hint = hint
            tvAuthCode.text = hint
            tvRetry.visibility = if (smsMode) View.VISIBLE else View.GONE
        }
        updateMode()
        tvAuthCode.longClicks()
                .bindLifecycle(this)
                .subscribe {
                    smsMode = !smsMode
                    updateMode()
                }

        ivClose.clicks()
                .bindLifecycle(this)
                .subscribe {
                    finish()
                }

        tvRetry.clicks()
                .bindLifecycle(this)
                .subscribe {
                    requestSmsCode()
                    // Interval emits 0 to 20, which maps to 20 down to 0, so the label counts from
                    // 20s to 0s over about 20 seconds before re-enabling. The button is disabled
                    // on subscribe, so further taps do nothing during the countdown.
                    Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                            .doOnSubscribe {
                                tvRetry.isEnabled = false
                            }
                            .take(21)
                            .map { 20 - it }
                            .doOnNext {
                                tvRetry.text = "重新获取(${it}s)"
                            }
                            .doOnComplete {
                                tvRetry.text = "重新获取"
                                tvRetry.isEnabled = true
                            }
                            .bindLifecycle(this)
                            .subscribe()
                }

        tvLogin.clicks()
                .bindLifecycle(this)
                .subscribe {
                    KeyboardUtil.hideKeyboard(etCode)
                    val input = etCode.text.toString()
                    // Branch order matters: SMS mode always uses the phone mix login, even when a
                    // username is set. Otherwise a username logs in with that username, and if
                    // there is none the phone and password are used.
                    val t = when {
                        smsMode -> AccountApi.mixLoginWithPhone(countryCode, phone, input)
                        username.isNotEmpty() -> AccountApi.loginWithUsername(username, input)
                        else -> AccountApi.loginWithPhoneAndPassword(countryCode, phone, input)
                    }
                    // After a successful login, navigation is left to Navigator.
                    t.bindLifecycle(this).subscribe {
                        Navigator.navigateAfterUserUpdate(this)
                    }
                }

        etCode.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                // A length of 5 leaves login disabled with the faded fill and light-gray text; a
                // length of 6 or more enables it with solid blue and white text.
                tvLogin.isEnabled = isLengthValid(s.length)
                ViewDecorator.newCornerFill(if (isLengthValid(s.length)) R.color.jike_blue else R.color.jike_blue_ar50).setRadius(8f).applyTo(tvLogin)
                tvLogin.setTextColor(color(if (isLengthValid(s.length)) R.color.jike_text_white else R.color.jike_text_light_gray))
            }
        })
    }

    /**
     * Requests a PHONE_MIX_LOGIN code, which matches the mixLoginWithPhone call used at login; the
     * request is bound to the activity lifecycle.
     */
    private fun requestSmsCode() {
        AccountApi.requestSmsCode(countryCode, phone, "PHONE_MIX_LOGIN")
                .bindLifecycle(this)
                .subscribe()
    }

    private fun isLengthValid(length: Int) = length >= 6

    override fun isSwipeEnabled(): Boolean = false
}
