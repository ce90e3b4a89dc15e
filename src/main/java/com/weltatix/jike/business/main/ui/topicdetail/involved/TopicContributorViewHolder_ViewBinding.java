package com.weltatix.jike.business.main.ui.topicdetail.involved;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltatix.jike.business.main.explore.widget.UserPostsLayout;
import com.weltatix.jike.core.click.view.DaImageView;
import com.weltatix.jike.widget.view.slicetext.SliceTextView;

import io.belvinor.jellow.R;

/**
 * Binds the contributor card, including the user posts strip under lay_message_container.
 */
public final class TopicContributorViewHolder_ViewBinding implements Unbinder {
    private TopicContributorViewHolder target;

    public TopicContributorViewHolder_ViewBinding(TopicContributorViewHolder target, View source) {
        this.target = target;

        target.layContainer = butterknife.a.b_2.a(source, R.id.lay_container, "field 'layContainer'");
        // The gradual layout is a plain View here, while other holders cast it to a layout type.
        target.layGradual = butterknife.a.b_2.a(source, R.id.lay_gradual, "field 'layGradual'");
        target.ivAvatar = butterknife.a.b_2.b(source, R.id.iv_avatar, "field 'ivAvatar'", DaImageView.class);
        // The user name uses SliceTextView, so the view with this id must be of that type.
        target.stvUsername = butterknife.a.b_2.b(source, R.id.stv_username, "field 'stvUsername'", SliceTextView.class);
        target.tvAchievement = butterknife.a.b_2.b(source, R.id.tv_achievement, "field 'tvAchievement'", TextView.class);
        target.btnInvolvedFollow = butterknife.a.b_2.b(source, R.id.btn_involved_follow, "field 'btnInvolvedFollow'", InvolvedUserFollowView.class);
        // The message container must be a UserPostsLayout in the item layout.
        target.layMessageContainer = butterknife.a.b_2.b(source, R.id.lay_message_container, "field 'layMessageContainer'", UserPostsLayout.class);
    }

}
