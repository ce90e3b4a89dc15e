/*
 * Binds the verification code screen's state label and code entry widget on top of the base login
 * bindings from super.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.business.login.widget.VerifyCodeView;

import io.belvinor.jellow.R;

public final class VerifyCodeActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private VerifyCodeActivity target;

    public VerifyCodeActivity_ViewBinding(VerifyCodeActivity verifyCodeActivity, View view) {
        super(verifyCodeActivity, view);
        this.target = verifyCodeActivity;
        // Both lookups are required, so a layout missing tv_state or verify_code_view fails at
        // construction.
        verifyCodeActivity.tvState = Utils.findRequiredViewAsType(view, R.id.tv_state, "field 'tvState'", TextView.class);
        verifyCodeActivity.verifyCodeView = Utils.findRequiredViewAsType(view, R.id.verify_code_view, "field 'verifyCodeView'", VerifyCodeView.class);
    }
}
