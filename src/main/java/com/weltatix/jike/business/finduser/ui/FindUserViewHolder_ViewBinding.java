/*
 * Extends the base user-holder binding with two views specific to FindUserViewHolder. Construction
 * and unbinding run in layers: the base class handles its own fields and this class handles the
 * rest.
 */
package com.weltatix.jike.business.finduser.ui;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.business.user.ui.AbsUserViewHolder_ViewBinding;
import com.weltatix.jike.view.widget.GradualLinearLayout;

import io.belvinor.jellow.R;

public class FindUserViewHolder_ViewBinding extends AbsUserViewHolder_ViewBinding {
    private FindUserViewHolder target;

    public FindUserViewHolder_ViewBinding(FindUserViewHolder target, View source) {
        // The base binding runs first, so the inherited view fields are set before this level adds
        // layContent and ivClose.
        super(target, source);

        this.target = target;

        target.layContent = Utils.findRequiredViewAsType(source, R.id.lay_content, "field 'layContent'", GradualLinearLayout.class);
        // ivClose is looked up without a type check, so any View class satisfies it.
        target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    }

    @Override
    public void unbind() {
        FindUserViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContent = null;
        target.ivClose = null;

        // The base fields are released only after this level's own fields are cleared. Each level
        // keeps its own target reference and its own already-cleared check.
        super.unbind();
    }
}
