/*
 * Connects FindUserHeaderPresenter's header views to their layout ids and later releases them. The
 * constructor looks each view up under the given source view and stores it on the target. unbind
 * clears the same fields, so the presenter stops holding the views.
 */
package com.weltatix.jike.business.finduser.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class FindUserHeaderPresenter_ViewBinding implements Unbinder {
    private FindUserHeaderPresenter target;

    /**
     * Each lookup throws if source has no view with that id. The typed lookups also fail when the
     * view is of another class, so a layout mismatch shows up at construction rather than at first
     * use.
     */
    public FindUserHeaderPresenter_ViewBinding(FindUserHeaderPresenter target, View source) {
        this.target = target;
        target.layPrivateTip = Utils.findRequiredViewAsType(source, R.id.lay_private_tip, "field 'layPrivateTip'", RelativeLayout.class);
        target.tvOk = Utils.findRequiredViewAsType(source, R.id.tv_ok, "field 'tvOk'", TextView.class);
        target.layHeaderContacts = Utils.findRequiredView(source, R.id.lay_header_contacts, "field 'layHeaderContacts'");
        target.layHeaderWeibo = Utils.findRequiredView(source, R.id.lay_header_weibo, "field 'layHeaderWeibo'");
    }

    @Override
    public void unbind() {
        FindUserHeaderPresenter target = this.target;
        // Only one unbind is allowed: the first call nulls target, so any later call finds null
        // and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layPrivateTip = null;
        target.tvOk = null;
        target.layHeaderContacts = null;
        target.layHeaderWeibo = null;
    }
}
