/*
 * Phone-number plus SMS-code login input: the upper field (etUp) holds the phone and the lower one
 * (etDown) the code. A text watcher keeps the get-code button enabled and colored only while the
 * phone field has non-blank text. Tapping that button runs CodeSendHandler, which checks the phone
 * and then hands getCodeClick a callback that runs sendCodeAgain. The countdown, toast and
 * tracking start only when the host invokes that callback. The action button checks the phone
 * first, then the code, and only then fires actionClick.
 */
package com.weltatix.jike.business.login.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.EditText
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.helper.ColorUtils
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.layout_phone_code_login.view.*
import java.util.Locale

class PhoneCodeLoginView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CountryCodeLoginInputView(context, attrs, defStyleAttr) {

    /**
     * True until sendCodeAgain first runs; it is sent as is_first in the tracking event, so the
     * first event reports true and every later one false.
     */
    private var firstRequest = true
    @JvmField
    var getCodeClick: ((() -> Unit) -> Unit) = {}

    fun setGetCodeClick(click: (() -> Unit) -> Unit) {
        getCodeClick = click
    }

    fun code(): String =
        etDown?.text.toString().trim()

    override fun getLayoutId(): Int = R.layout.layout_phone_code_login

    override fun setupView(attrs: AttributeSet?) {
        // Without an upper field, neither the watcher nor the click stream is attached.
        val editText = etUp ?: return
        editText.addTextChangedListener(PhoneCodeTextWatcher(editText, this))

        // Each tap becomes a Unit that CodeSendHandler receives in doOnNext; the stream needs no
        // other subscriber logic.
        RxView.clicks(tvGetCode)
                .map(AnyToUnit)
                .doOnNext(CodeSendHandler(editText, this))
                .subscribe()
    }

    override fun onActionClick() {
        val editUp = etUp ?: return
        // The code check runs only after the phone passes; the null failure callback means a phone
        // failure does nothing extra here.
        LoginViewHelper.verifyPhoneAndProceed(tvCountryCode, editUp, {
            etDown?.let {
                LoginViewHelper.verifyCodeAndProceed(it, { actionClick.invoke() })
            }
        }, null)
    }

    private class PhoneCodeTextWatcher(private val editText: EditText?, val loginView: PhoneCodeLoginView) : SimpleTextWatcher() {

        override fun afterTextChanged(s: Editable?) {
            // Only recolor the get-code button while it still accepts clicks
            loginView.tvGetCode.takeIf { it.isClickable }?.apply {
                text = tvGetCode.text.toString()
                setTextColor(context.color(if (TextUtils.isEmpty(editText!!.text.toString().trim()))
                    R.color.jike_text_light_gray
                else
                    R.color.jike_blue))
            }

            // Set whatever the clickable state is; for example, "  " trims to empty and disables
            // the button.
            loginView.tvGetCode.isEnabled =
                    !editText!!.text.toString().trim().isEmpty()
        }


    }

    private class CodeSendHandler(private val editText: EditText?, private val loginView: PhoneCodeLoginView) : Consumer<Unit> {

        override fun accept(unit: Unit) {
            startCountdown(unit)
        }

        private fun startCountdown(unit: Unit) {
            val resendView = loginView.tvGetCode
            // Disabled while the phone is checked, so it cannot be tapped again; both the success
            // and failure callbacks re-enable it.
            resendView.isEnabled = false
            LoginViewHelper.verifyPhoneAndProceed(loginView.tvCountryCode, editText!!, {
                loginView.tvGetCode.isEnabled = true
                loginView.getCodeClick.invoke { loginView.sendCodeAgain() }
            }, {
                loginView.tvGetCode.isEnabled = true
            })
        }
    }

    /**
     * Expects the unwrapped context to be an RgGenericActivity and a BaseActivity; any other host
     * makes these casts throw.
     */
    private fun sendCodeAgain() {
        (ContextUtils.unwrapContext(context) as RgGenericActivity<*>)
                .let {
                    ServiceHub.statService.trackClickArgs(
                            PageTrack.of("account_dynamic_code", it.currentPageName)
                                    .addParam("is_first" to firstRequest)
                    )
                }
        // Cleared only after tracking, so the first event still carries true.
        firstRequest = false
        Toaster.showText(ResUtil.getFormattedString(R.string.code_send_to, countryCode(), phone()))
        (ContextUtils.unwrapContext(context) as BaseActivity).let {
            // Each countdown tick relabels tvGetCode with getResendHint(counter).
            LoginViewHelper.startResendCountdown(
                    it,
                    tvGetCode
            ) { counter -> getResendHint(counter) }
        }
        etDown?.requestFocus()
    }

    // HTML label of the get-code button: remaining seconds, or the resend text once the countdown ends
    private fun getResendHint(counter: Int): String {
        val blueColor = ColorUtils.toHexColor(R.color.jike_blue)
        val lightGrayColor = ColorUtils.toHexColor(R.color.jike_text_light_gray)
        // For example, counter 5 gives a light-gray "5s"; counter 0 gives the resend text in blue
        // if the button is enabled, or in gray if it is not.
        return if (counter == 0)
            if (tvGetCode.isEnabled)
                String.format("<font color=\"%s\">重新获取</font>", blueColor)
            else
                String.format("<font color=\"%s\">重新获取</font>", lightGrayColor)
        else
            String.format(Locale.CHINA, "<font color=\"%s\">%ds</font>", lightGrayColor, counter)
    }
}
