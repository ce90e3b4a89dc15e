/*
 * Sets the holder's tvText from the item view in the constructor and drops its own holder
 * reference in unbind, which may run only once.
 */
package com.weltatix.jike.business.personal.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of ChooseRelationshipFragment.RelationshipViewHolder (named as its annotation
 * processor names the binding of a nested class).
 */
public class ChooseRelationshipFragment$RelationshipViewHolder_ViewBinding implements Unbinder {
    private ChooseRelationshipFragment.RelationshipViewHolder target;

    public ChooseRelationshipFragment$RelationshipViewHolder_ViewBinding(ChooseRelationshipFragment.RelationshipViewHolder target, View source) {
        this.target = target;

        // Throws when tv_text is missing or is not a TextView, naming the field in the message.
        target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
    }

    @Override
    public void unbind() {
        ChooseRelationshipFragment.RelationshipViewHolder target = this.target;
        // A second unbind throws; tvText itself stays set on the holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
