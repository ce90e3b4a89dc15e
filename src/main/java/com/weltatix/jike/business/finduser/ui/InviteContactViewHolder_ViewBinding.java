/*
 * Binds the contact name and invite button TextViews of InviteContactViewHolder, and nulls them
 * again on unbind.
 */
package com.weltatix.jike.business.finduser.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class InviteContactViewHolder_ViewBinding implements Unbinder {
    private InviteContactViewHolder target;

    public InviteContactViewHolder_ViewBinding(InviteContactViewHolder target, View source) {
        this.target = target;
        // The field inviteName is filled from the id tv_contact_name, so the field name and id
        // name differ. Either lookup throws if the view is missing or is not a TextView.
        target.inviteName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'inviteName'", TextView.class);
        target.inviteBtn = Utils.findRequiredViewAsType(source, R.id.invite_btn, "field 'inviteBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        InviteContactViewHolder target = this.target;
        // Calling unbind twice throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.inviteName = null;
        target.inviteBtn = null;
    }
}
