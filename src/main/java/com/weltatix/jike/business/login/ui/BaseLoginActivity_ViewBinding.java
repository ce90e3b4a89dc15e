/*
 * Binds the back view and the optional title and subtitle labels that the login screen bindings
 * inherit by calling this constructor first.
 */
package com.weltatix.jike.business.login.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public class BaseLoginActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private BaseLoginActivity target;

    public BaseLoginActivity_ViewBinding(BaseLoginActivity baseLoginActivity, View view) {
        super(baseLoginActivity, view);
        this.target = baseLoginActivity;
        baseLoginActivity.ivBack = Utils.findRequiredView(view, R.id.iv_back, "field 'ivBack'");
        // Optional lookups leave tvTitle or tvSubtitle null when the layout lacks that id, so
        // screens must null-check them; ivBack is required.
        baseLoginActivity.tvTitle = Utils.findOptionalViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        baseLoginActivity.tvSubtitle = Utils.findOptionalViewAsType(view, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
    }
}
