package com.weltatix.jike.business.main.ui.topicdetail.fragment.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import io.belvinor.jellow.R;

/**
 * Binds the picture, avatar and user name of one story item.
 */
public final class TopicStoryViewHolder_ViewBinding implements Unbinder {
    private TopicStoryViewHolder target;

    public TopicStoryViewHolder_ViewBinding(TopicStoryViewHolder target, View source) {
        this.target = target;

        // Each id here must exist in the item layout, with the type given.
        target.ivPic = b_2.b(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.ivAvatar = b_2.b(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvUsername = b_2.b(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    }

}
