/*
 * Binds the phone verification screen's phone label, action label and tvPhoneNotUse view after the
 * base login bindings are set.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class VerifyPhoneActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private VerifyPhoneActivity target;

    public VerifyPhoneActivity_ViewBinding(VerifyPhoneActivity verifyPhoneActivity, View view) {
        super(verifyPhoneActivity, view);
        this.target = verifyPhoneActivity;
        verifyPhoneActivity.tvPhone = Utils.findRequiredViewAsType(view, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        verifyPhoneActivity.tvAction = Utils.findRequiredViewAsType(view, R.id.tv_action, "field 'tvAction'", TextView.class);
        // tvPhoneNotUse is an untyped View lookup, so any view with that id satisfies it, while
        // the two labels must be TextViews.
        verifyPhoneActivity.tvPhoneNotUse = Utils.findRequiredView(view, R.id.tv_phone_not_use, "field 'tvPhoneNotUse'");
    }
}
