/*
 * Password login screen, opened with optional "phone" and "countryCode" extras that prefill its
 * PhonePasswordLoginView. The login itself is handled by PasswordLoginAction, which finishes this
 * activity on success, and a link opens RetrievePasswordActivity.
 */
package com.weltatix.jike.business.login.ui

import android.view.View
import android.widget.EditText
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.login.widget.PhonePasswordLoginView
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.bindLifecycle
import io.belvinor.jellow.R

class LoginWithPhonePasswordActivity : BaseLoginActivity() {

    @BindView(R.id.phone_password_login)
    lateinit var phonePasswordLoginView: PhonePasswordLoginView

    @BindView(R.id.tv_retrieve_password)
    lateinit var tvRetrievePassword: View

    override fun setupContent() {
        super.setupContent()
        tvRetrievePassword.clicks().bindLifecycle(this).subscribe {
            Navigator.openActivity(this, RetrievePasswordActivity::class.java)
        }
        // The action is installed before the fields are filled, but it reads them only when the
        // button is tapped, so the prefilled values are the ones used.
        phonePasswordLoginView.setActionClick(PasswordLoginAction(phonePasswordLoginView, this))

        // A missing extra becomes an empty string; for example, opening this screen without extras
        // leaves both fields blank.
        phonePasswordLoginView.setCountryCode(intent.getStringExtra("countryCode") ?: "")
        phonePasswordLoginView.setEtUpText(intent.getStringExtra("phone") ?: "")
    }


    override fun getInputEditText(): EditText? = phonePasswordLoginView.etUp

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_with_phone_password
    }

    override fun getPageName(): String = "ACCOUNT_LOG_IN_BY_PASSWORD"
}
