/*
 * Binds the phone-password login screen's retrieve-password view and its password login widget
 * once the base login bindings are in place through super.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.login.widget.PhonePasswordLoginView;

import io.belvinor.jellow.R;

public final class LoginWithPhonePasswordActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private LoginWithPhonePasswordActivity target;

    public LoginWithPhonePasswordActivity_ViewBinding(LoginWithPhonePasswordActivity loginWithPhonePasswordActivity, View view) {
        super(loginWithPhonePasswordActivity, view);
        this.target = loginWithPhonePasswordActivity;
        loginWithPhonePasswordActivity.tvRetrievePassword = Utils.findRequiredView(view, R.id.tv_retrieve_password, "field 'tvRetrievePassword'");
        // This screen looks the widget up by phone_password_login, while the reset screen uses
        // password_input_view for the same type.
        loginWithPhonePasswordActivity.phonePasswordLoginView = Utils.findRequiredViewAsType(view, R.id.phone_password_login, "field 'phonePasswordLoginView'", PhonePasswordLoginView.class);
    }
}
