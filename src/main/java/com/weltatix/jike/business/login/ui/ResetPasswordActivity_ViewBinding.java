/*
 * Binds the reset password screen's skip view and its password input widget after the base login
 * bindings are set by super.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.login.widget.PhonePasswordLoginView;

import io.belvinor.jellow.R;

public final class ResetPasswordActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private ResetPasswordActivity target;

    public ResetPasswordActivity_ViewBinding(ResetPasswordActivity resetPasswordActivity, View view) {
        super(resetPasswordActivity, view);
        this.target = resetPasswordActivity;
        resetPasswordActivity.tvSkip = Utils.findRequiredView(view, R.id.tv_skip, "field 'tvSkip'");
        // The view at password_input_view must be a PhonePasswordLoginView, or the cast check
        // throws.
        resetPasswordActivity.passwordInputView = Utils.findRequiredViewAsType(view, R.id.password_input_view, "field 'passwordInputView'", PhonePasswordLoginView.class);
    }
}
