/*
 * Binds the title and badge TextViews of an IncludeOptionHolder from a source view, and fails with
 * the quoted field name if either id is missing or has another type. unbind only drops this
 * object's reference to the holder; the holder's fields keep their views.
 */
package com.weltatix.jike.business.finduser.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of FindUserHeaderPresenter.IncludeOptionHolder (named as its annotation
 * processor names the binding of a nested class).
 */
public class FindUserHeaderPresenter$IncludeOptionHolder_ViewBinding implements Unbinder {
    private FindUserHeaderPresenter.IncludeOptionHolder target;

    public FindUserHeaderPresenter$IncludeOptionHolder_ViewBinding(FindUserHeaderPresenter.IncludeOptionHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvBadge = Utils.findRequiredViewAsType(source, R.id.tv_badge, "field 'tvBadge'", TextView.class);
    }

    @Override
    public void unbind() {
        FindUserHeaderPresenter.IncludeOptionHolder target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
