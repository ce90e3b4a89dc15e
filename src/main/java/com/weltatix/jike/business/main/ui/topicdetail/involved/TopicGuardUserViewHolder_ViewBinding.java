/*
 * Extends the parent user view holder binding with a card, a gradual container and a follow button
 * for TopicGuardUserViewHolder. These are bound after the parent's fields.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved;

import butterknife.internal.Utils;

import android.view.View;
import android.view.ViewGroup;

import com.weltatix.jike.business.user.ui.UserViewHolder_ViewBinding;

import io.belvinor.jellow.R;

public final class TopicGuardUserViewHolder_ViewBinding extends UserViewHolder_ViewBinding {
    private TopicGuardUserViewHolder target;

    public TopicGuardUserViewHolder_ViewBinding(TopicGuardUserViewHolder target, View source) {
        super(target, source);
        this.target = target;

        // layCard and layGradual only need to be some ViewGroup, so any layout subclass in the
        // item XML passes the type check.
        target.layCard = Utils.findRequiredViewAsType(source, R.id.lay_card, "field 'layCard'", ViewGroup.class);
        target.layGradual = Utils.findRequiredViewAsType(source, R.id.lay_gradual, "field 'layGradual'", ViewGroup.class);
        target.btnInvolvedFollow = Utils.findRequiredViewAsType(source, R.id.btn_involved_follow, "field 'btnInvolvedFollow'", InvolvedUserFollowView.class);
    }

}
