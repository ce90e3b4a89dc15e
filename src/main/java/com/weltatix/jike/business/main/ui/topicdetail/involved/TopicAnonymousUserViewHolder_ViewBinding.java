/*
 * Binds six views of an anonymous user card to a TopicAnonymousUserViewHolder and releases them on
 * unbind. Three of them (layCard, btnFollow and tvBio) are looked up as plain View, so only their
 * presence is checked. The other three must also match their declared classes.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.view.widget.GradualRelativeLayout;

import io.belvinor.jellow.R;

public final class TopicAnonymousUserViewHolder_ViewBinding implements Unbinder {
    private TopicAnonymousUserViewHolder target;

    public TopicAnonymousUserViewHolder_ViewBinding(TopicAnonymousUserViewHolder target, View source) {
        this.target = target;

        target.layCard = Utils.findRequiredView(source, R.id.lay_card, "field 'layCard'");
        target.layGradual = Utils.findRequiredViewAsType(source, R.id.lay_gradual, "field 'layGradual'", GradualRelativeLayout.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        // The field is named btnFollow, but its id is btn_involved_follow, the same id the other
        // involved holders bind as btnInvolvedFollow.
        target.btnFollow = Utils.findRequiredView(source, R.id.btn_involved_follow, "field 'btnFollow'");
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUserName'", TextView.class);
        target.tvBio = Utils.findRequiredView(source, R.id.tv_bio, "field 'tvBio'");
    }

    @Override
    public void unbind() {
        TopicAnonymousUserViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is nulled before the fields, so a second unbind call throws IllegalStateException
        // instead of clearing again.
        this.target = null;

        target.layCard = null;
        target.layGradual = null;
        target.ivAvatar = null;
        target.btnFollow = null;
        target.tvUserName = null;
        target.tvBio = null;
    }
}
