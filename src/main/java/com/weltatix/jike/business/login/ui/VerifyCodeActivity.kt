/*
 * Second step of the code-based flows. It reads the phone, country code, action and type that the
 * previous screen put in the intent, shows where the code was sent, runs a resend countdown on
 * tvState and submits the entered code. The action string picks the server call: mixed phone login
 * or plain SMS verification. It also picks the next screen: reset password, bind phone or none.
 * The countdown starts once in setupContent and again each time a resend request succeeds.
 */
package com.weltatix.jike.business.login.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.login.widget.LoginViewHelper
import com.weltatix.jike.business.login.widget.VerifyCodeView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.ColorUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import io.belvinor.jellow.R
import java.util.Locale

class VerifyCodeActivity : BaseLoginActivity() {
    @BindView(R.id.verify_code_view)
    lateinit var verifyCodeView: VerifyCodeView
    @BindView(R.id.tv_state)
    lateinit var tvState: TextView

    private var phone: String = ""
    private var countryCode: String = ""
    private var codeAction: String = ""
    private var type: String = ""

    override fun checkIntent(intent: Intent): Boolean {
        phone = intent.getStringExtra("phone") ?: ""
        countryCode = intent.getStringExtra("countryCode") ?: ""
        codeAction = intent.getStringExtra("codeAction") ?: ""
        type = intent.getStringExtra("type") ?: ""
        // Accepts the intent if any one of the three values is present. For example, an intent
        // carrying only codeAction passes with an empty phone and country code. type is optional.
        return phone.isNotEmpty() || countryCode.isNotEmpty() || codeAction.isNotEmpty()
    }

    override fun setupContent() {
        super.setupContent()
        tvSubtitle?.text = ResUtil.getFormattedString(R.string.code_send_to, countryCode, LoginViewHelper.maskPhone(phone))
        tvState.clicks()
                .doOnNext {
                    getPageName()
                    // is_first is false because this click is a resend, while VerifyPhoneActivity
                    // logs the first request with true.
                    ServiceHub.statService.trackClickArgs(PageTrack.of("account_dynamic_code", currentPageName)
                            .addParam(Pair("type", type))
                            .addParam(Pair("is_first", false)))
                }
                .bindLifecycle(this)
                .subscribe {
                    // The resend uses the original action, and the countdown restarts only when
                    // the request emits.
                    AccountApi.requestSmsCode(countryCode, phone, codeAction)
                            .bindLifecycle(this)
                            .subscribe {
                                applyNightMode()
                            }
                }
        applyNightMode()

        verifyCodeView.setActionClick {
            (if ("PHONE_MIX_LOGIN" == codeAction) {
                AccountApi.mixLoginWithPhone(countryCode, phone, verifyCodeView.code())
            } else {
                AccountApi.verifySmsCode(countryCode, phone, verifyCodeView.code())
            }).doOnNext { needSetPassword ->
                setResult(Activity.RESULT_OK)
                // RESULT_OK is set before branching, so the caller sees success even when no
                // follow-up screen opens. The reset screen opens when the server reports that a
                // password must be set, or when the action is RESET_PASSWORD. Otherwise
                // BIND_PHONE_AUTH opens the bind-phone screen titled for changing the number, and
                // any other action just closes.
                if (needSetPassword || "RESET_PASSWORD" == codeAction) {
                    val intent = Intent(this, ResetPasswordActivity::class.java)
                    intent.putExtra("codeAction", codeAction)
                    // Only the mixed login passes type on to the reset screen.
                    if ("PHONE_MIX_LOGIN" == codeAction) {
                        intent.putExtra("type", type)
                    }
                    Navigator.startIntent(this, intent)
                } else if ("BIND_PHONE_AUTH" == codeAction) {
                    Navigator.openBindPhone(this, BindPhoneConfig()
                            .setTitle(ResUtil.getString(R.string.modify_phone))
                            .setSaType("modify_phone")
                    )
                }
                finish()
            }.bindLifecycle(this).subscribe()
        }
    }

    override fun getInputEditText() = verifyCodeView.etDown

    /**
     * Builds HTML for the countdown label. At 0 it is a single resend prompt in the blue colour.
     * For a count of 42 it reads the no-code question, then 42s in blue, then the resend-later
     * text, with a non-breaking space entity before the last part. Despite their names, grayColor
     * holds blue and orange holds light gray.
     */
    private fun getResendHint(count: Int): String {
        val grayColor = ColorUtils.toHexColor(R.color.jike_blue)
        if (count == 0) {
            return "<font color=\"$grayColor\">重新发送</font>"
        }
        val orange = ColorUtils.toHexColor(R.color.jike_text_light_gray)
        return String.format(Locale.CHINA,
                "<font color=\"%s\">没收到验证码？</font><font color=\"%s\">%ds</font>&#160;<font color=\"%s\">以后可重新发送</font>",
                orange, grayColor, count, orange)
    }

    private fun applyNightMode() {
        // Gives getResendHint to the helper, which uses it to turn a count into the label text on
        // tvState.
        LoginViewHelper.startResendCountdown(this, tvState, ::getResendHint)
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_verify_code

    override fun getPageName() = "ACCOUNT_DYNAMIC_CODE"
}
