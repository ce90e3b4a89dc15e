/*
 * Binds the single title TextView of FindUserTitleViewHolder from its layout on construction, and
 * releases it on unbind.
 */
package com.weltatix.jike.business.finduser.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class FindUserTitleViewHolder_ViewBinding implements Unbinder {
    private FindUserTitleViewHolder target;

    public FindUserTitleViewHolder_ViewBinding(FindUserTitleViewHolder target, View source) {
        this.target = target;
        // Throws at construction if tv_find_user_title is missing or is not a TextView.
        target.tvFindUserTitle = Utils.findRequiredViewAsType(source, R.id.tv_find_user_title, "field 'tvFindUserTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FindUserTitleViewHolder target = this.target;
        // A repeated unbind finds target already cleared and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvFindUserTitle = null;
    }
}
