/*
 * Lets the user set a new password, with the behaviour chosen by the codeAction intent extra.
 * checkIntent stores the extras, and setupContent reads codeAction to pick the title texts and the
 * API call behind the password view's action button. resetPassword serves RESET_PASSWORD,
 * BIND_PHONE and PHONE_MIX_LOGIN, while forgetPassword, which also sends the country code and
 * phone, serves FORGET_PASSWORD. Each successful call shows a toast and finishes. In the bind and
 * mixed-login cases the back arrow is hidden and a skip button closes the page instead.
 */
package com.weltatix.jike.business.login.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.core.view.setGone
import com.weltatix.jike.core.contract.PageTrack
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.login.widget.PhonePasswordLoginView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.helper.ToastHelper
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import io.belvinor.jellow.R

class ResetPasswordActivity : BaseLoginActivity() {
    /**
     * Hands the base class the password view's etDown field as its input.
     */
    override fun getInputEditText(): EditText? {
        return passwordInputView.etDown
    }

    @BindView(R.id.passwordInputView)
    lateinit var passwordInputView: PhonePasswordLoginView
    @BindView(R.id.tvSkip)
    lateinit var tvSkip: View

    /**
     * Filled by checkIntent, with empty strings for absent extras; phone and countryCode are read
     * only for FORGET_PASSWORD.
     */
    private var codeAction = ""
    private var phone = ""
    private var countryCode = ""

    override fun setupContent() {
        super.setupContent()
        // Finishes without setting a password; the button is made visible only in the bind and
        // mixed-login branch.
        tvSkip.clicks().bindLifecycle(this).subscribe {
            ServiceHub.statService.trackClickArgs(PageTrack.of("account_set_password_skip", currentPageName))
            finish()
        }

        // A codeAction that matches no branch leaves the action button without a click handler.
        when (codeAction) {
            "RESET_PASSWORD" -> {
                tvTitle?.text = "输入新密码"
                tvSubtitle?.setGone(true)
                passwordInputView.setActionClick {
                    AccountApi.resetPassword(passwordInputView.password()).bindLifecycle(this).subscribe {
                        finishWithSuccess()
                    }
                }
            }
            "FORGET_PASSWORD" -> {
                tvTitle?.text = "输入新密码"
                tvSubtitle?.setGone(true)
                passwordInputView.setActionClick {
                    AccountApi.forgetPassword(countryCode, phone, passwordInputView.password()).bindLifecycle(this).subscribe {
                        finishWithSuccess()
                    }
                }
            }

            "BIND_PHONE", "PHONE_MIX_LOGIN" -> {
                // INVISIBLE rather than GONE keeps the header layout in place while the skip
                // button takes the back arrow's role.
                ivBack.visibility = View.INVISIBLE
                tvSkip.visibility = View.VISIBLE

                tvTitle?.text = "设置一个密码吧"
                tvSubtitle?.text = "设置密码后可使用手机号+密码的方式来登录Jellow"
                passwordInputView.setActionClick {
                    AccountApi.resetPassword(passwordInputView.password()).bindLifecycle(this).subscribe {
                        finishWithSuccess()
                    }
                }
            }
        }
    }

    /**
     * Returns false when codeAction is absent or empty; every other non-empty action passes here,
     * including ones setupContent does not handle.
     */
    override fun checkIntent(intent: Intent): Boolean {
        codeAction = intent.getStringExtra("codeAction").orEmpty()
        if (codeAction.isEmpty()) {
            return false
        }
        // 忘记密码需要同时带上手机号和国家码
        if (codeAction == "FORGET_PASSWORD") {
            phone = intent.getStringExtra("phone").orEmpty()
            countryCode = intent.getStringExtra("countryCode").orEmpty()
            return countryCode.isNotEmpty() && phone.isNotEmpty()
        }
        return true
    }

    private fun finishWithSuccess() {
        ToastHelper.showSuccessToast(R.string.set_password)
        finish()
    }

    override fun getLayoutResId() = R.layout.activity_reset_password

    /**
     * The page name follows codeAction, so it depends on checkIntent having stored it; unknown
     * actions fall back to the base name.
     */
    override fun getPageName(): String = when (codeAction) {
        "BIND_PHONE", "PHONE_MIX_LOGIN" -> "ACCOUNT_SET_PASSWORD"
        "FORGET_PASSWORD" -> "ACCOUNT_UPDATE_PASSWORD"
        "RESET_PASSWORD" -> "ACCOUNT_UPDATE_PASSWORD"
        else -> super.getPageName()
    }

}
