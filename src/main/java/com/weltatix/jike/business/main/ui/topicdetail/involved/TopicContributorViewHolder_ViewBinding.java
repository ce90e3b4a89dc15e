/*
 * Binds seven views of a topic contributor row to a TopicContributorViewHolder and clears them on
 * unbind. These include its avatar, sliced username, achievement text, follow button and message
 * container. Every field the constructor fills is nulled again in unbind, so both lists must stay
 * in step when a view is added or removed.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.business.main.explore.widget.UserPostsLayout;
import com.weltatix.jike.core.click.view.DaImageView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

public final class TopicContributorViewHolder_ViewBinding implements Unbinder {
    private TopicContributorViewHolder target;

    public TopicContributorViewHolder_ViewBinding(TopicContributorViewHolder target, View source) {
        this.target = target;

        // layContainer and layGradual are bound as plain View. In TopicAnonymousUserViewHolder, by
        // contrast, layGradual must be a GradualRelativeLayout.
        target.layContainer = Utils.findRequiredView(source, R.id.lay_container, "field 'layContainer'");
        target.layGradual = Utils.findRequiredView(source, R.id.lay_gradual, "field 'layGradual'");
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", DaImageView.class);
        // The username uses the id stv_username and must be a SliceTextView. The other holders
        // bind a tv_username TextView instead.
        target.stvUsername = Utils.findRequiredViewAsType(source, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
        target.tvAchievement = Utils.findRequiredViewAsType(source, R.id.tv_achievement, "field 'tvAchievement'", TextView.class);
        target.btnInvolvedFollow = Utils.findRequiredViewAsType(source, R.id.btn_involved_follow, "field 'btnInvolvedFollow'", InvolvedUserFollowView.class);
        target.layMessageContainer = Utils.findRequiredViewAsType(source, R.id.lay_message_container, "field 'layMessageContainer'", UserPostsLayout.class);
    }

    @Override
    public void unbind() {
        TopicContributorViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layContainer = null;
        target.layGradual = null;
        target.ivAvatar = null;
        target.stvUsername = null;
        target.tvAchievement = null;
        target.btnInvolvedFollow = null;
        target.layMessageContainer = null;
    }
}
