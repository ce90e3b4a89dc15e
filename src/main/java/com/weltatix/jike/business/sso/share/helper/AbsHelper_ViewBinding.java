/*
 * Wires an AbsHelper's container layout and cancel view from an inflated view tree, and unbind
 * later drops both references. The constructor must run before unbind, and unbind works only once.
 */
package com.weltatix.jike.business.sso.share.helper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class AbsHelper_ViewBinding implements Unbinder {
    private AbsHelper target;

    public AbsHelper_ViewBinding(AbsHelper target, View view) {
        this.target = target;

        // The lookup throws if the id is absent or the view is not a ViewGroup. The quoted field
        // name appears in that error message.
        target.layContainer = Utils.findRequiredViewAsType(view, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
        target.tvCancel = Utils.findRequiredView(view, R.id.tv_dialog_share_cancel, "field 'tvCancel'");
    }

    @CallSuper
    @Override
    public void unbind() {
        AbsHelper target = this.target;
        // Because target is nulled on the first call, a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContainer = null;
        target.tvCancel = null;
    }
}
