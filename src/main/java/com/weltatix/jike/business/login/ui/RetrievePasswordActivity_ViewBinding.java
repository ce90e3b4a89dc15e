/*
 * Binds the retrieve-password screen's phone code login widget after the base login constructor
 * fills the back view and title labels.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.login.widget.PhoneCodeLoginView;

import io.belvinor.jellow.R;

public final class RetrievePasswordActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
    private RetrievePasswordActivity target;

    public RetrievePasswordActivity_ViewBinding(RetrievePasswordActivity retrievePasswordActivity, View view) {
        super(retrievePasswordActivity, view);
        this.target = retrievePasswordActivity;
        // Reuses the phone_code_login_view id and widget type that the bind-phone screen binds.
        retrievePasswordActivity.phoneCodeLoginView = Utils.findRequiredViewAsType(view, R.id.phone_code_login_view, "field 'phoneCodeLoginView'", PhoneCodeLoginView.class);
    }
}
