/*
 * Binds the phone-code login screen's link to password login and its phone input widget, after the
 * base login constructor has filled the back view and title labels.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.login.widget.PhoneInputView;

import io.belvinor.jellow.R;

public final class LoginWithPhoneCodeActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private LoginWithPhoneCodeActivity target;

    public LoginWithPhoneCodeActivity_ViewBinding(LoginWithPhoneCodeActivity loginWithPhoneCodeActivity, View view) {
        super(loginWithPhoneCodeActivity, view);
        this.target = loginWithPhoneCodeActivity;
        loginWithPhoneCodeActivity.tvLoginWithPhonePassword = Utils.findRequiredView(view, R.id.tv_login_with_phone_password, "field 'tvLoginWithPhonePassword'");
        // Requires phone_input to be a PhoneInputView, or construction throws before the activity
        // can use it.
        loginWithPhoneCodeActivity.phoneInputView = Utils.findRequiredViewAsType(view, R.id.phone_input, "field 'phoneInputView'", PhoneInputView.class);
    }
}
