/*
 * Binds the phone-binding screen's skip view and phone code login widget on top of the base login
 * bindings set by super.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.login.widget.PhoneCodeLoginView;

import io.belvinor.jellow.R;

public final class BindPhoneActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private BindPhoneActivity target;

    public BindPhoneActivity_ViewBinding(BindPhoneActivity bindPhoneActivity, View view) {
        // super runs first, so ivBack and the title labels are already set before these two
        // required lookups.
        super(bindPhoneActivity, view);
        this.target = bindPhoneActivity;
        bindPhoneActivity.tvSkip = Utils.findRequiredView(view, R.id.tv_skip, "field 'tvSkip'");
        bindPhoneActivity.phoneCodeLoginView = Utils.findRequiredViewAsType(view, R.id.phone_code_login_view, "field 'phoneCodeLoginView'", PhoneCodeLoginView.class);
    }
}
