/*
 * Click handler for the password login button, passed around as a function value. If the country
 * code and input pass RegexPatterns.isValidPhone, it logs in with phone and password; otherwise it
 * treats the same text as a username. Both paths disable the button while the request runs,
 * re-enable it on completion, error or disposal, and finish the activity on success.
 */
package com.weltatix.jike.business.login.ui

import android.widget.EditText
import com.weltatix.jike.business.login.widget.LoginViewHelper
import com.weltatix.jike.business.login.widget.PhonePasswordLoginView
import com.weltatix.jike.helper.RegexPatterns
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.network.ex.HttpException
import com.weltatix.jike.network.ex.VerifyException
import io.belvinor.jellow.R
import java.util.Objects

class PasswordLoginAction(private val view: PhonePasswordLoginView, private val activity: LoginWithPhonePasswordActivity) : () -> Unit {
    override fun invoke() {
        // For example, text that fails the phone pattern falls through to username login with the
        // same text and password.
        if (RegexPatterns.isValidPhone(view.countryCode(), view.phone())) {
            AccountApi.loginWithPhoneAndPassword(view.countryCode(), view.phone(), view.password())
                    .doOnSubscribe {
                        view.setActionEnabled(false)
                    }
                    .doFinally {
                        view.setActionEnabled(true)
                    }
                    .doOnError {
                        // Only an HttpException whose cause is a VerifyException with
                        // verifyRequired set reveals the verification input; any other error
                        // leaves the view unchanged here.
                        if (it is HttpException) {
                            if (it.cause is VerifyException) {
                                if ((it.cause as VerifyException).verifyRequired) {
                                    view.showVerifyInput()
                                }
                            }
                        }
                    }
                    .bindLifecycle(view)
                    .subscribe { activity.finish() }
        } else {
            AccountApi.loginWithUsername(view.phone(), view.password())
                    .doOnSubscribe {
                        view.setActionEnabled(false)
                    }
                    .doFinally {
                        view.setActionEnabled(true)
                    }
                    .doOnError { LoginViewHelper.showShakeError(Objects.requireNonNull<EditText>(view.etUp), R.string.err_msg_phone_not_valid) }
                    .bindLifecycle(view)
                    .subscribe { activity.finish() }
        }
    }
}
