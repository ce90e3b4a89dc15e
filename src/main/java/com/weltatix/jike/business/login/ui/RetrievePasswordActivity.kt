/*
 * Drives the forgot-password step. The user asks for an SMS code for the phone typed into the
 * shared phone-and-code view. Once the entered code is verified, the country code and phone go to
 * ResetPasswordActivity and this screen closes. Both server calls are bound to the activity
 * lifecycle with bindLifecycle.
 */
package com.weltatix.jike.business.login.ui

import android.content.Intent
import butterknife.BindView
import com.weltatix.jike.business.login.widget.PhoneCodeLoginView
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import io.belvinor.jellow.R

class RetrievePasswordActivity : BaseLoginActivity() {
    @BindView(R.id.phone_code_login_view)
    lateinit var phoneCodeLoginView: PhoneCodeLoginView

    override fun setupContent() {
        super.setupContent()

        // The view hands over a callback, which is called only after the SMS request emits, so a
        // failed request never triggers the view's success handling.
        phoneCodeLoginView.setGetCodeClick { successCallback ->
            AccountApi.requestSmsCode(phoneCodeLoginView.countryCode(), phoneCodeLoginView.phone(), "FORGET_PASSWORD")
                    .bindLifecycle(this)
                    .subscribe {
                        successCallback()
                    }
        }
        phoneCodeLoginView.setActionClick {
            AccountApi.verifySmsCode(phoneCodeLoginView.countryCode(), phoneCodeLoginView.phone(), phoneCodeLoginView.code())
                    .bindLifecycle(this)
                    .subscribe {
                        val intent = Intent(this, ResetPasswordActivity::class.java)
                        intent.putExtra("countryCode", phoneCodeLoginView.countryCode())
                        intent.putExtra("phone", phoneCodeLoginView.phone())
                        // Passes on the same FORGET_PASSWORD action used for the SMS request, so
                        // the reset screen knows which flow it belongs to.
                        intent.putExtra("codeAction", "FORGET_PASSWORD")
                        Navigator.startIntent(this, intent)
                        // Finishing removes this screen from the back stack, so going back from
                        // the reset screen does not return here.
                        finish()
                    }
        }
    }

    override fun getInputEditText() = phoneCodeLoginView.etUp

    override fun getLayoutResId(): Int =
        R.layout.activity_retrieve_password

    override fun getPageName() = "ACCOUNT_FORGET_PASSWORD"
}
