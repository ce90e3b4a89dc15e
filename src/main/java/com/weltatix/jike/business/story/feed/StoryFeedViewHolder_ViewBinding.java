package com.weltatix.jike.business.story.feed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.weltatix.jike.core.click.view.DaTextView;
import com.weltatix.jike.widget.view.badge.BadgeImageView;

import io.belvinor.jellow.R;

/**
 * Copies views from the holder's layout into the holder's fields; the holder keeps these
 * references for as long as it lives.
 */
public final class StoryFeedViewHolder_ViewBinding implements Unbinder {
    private StoryFeedViewHolder target;

    public StoryFeedViewHolder_ViewBinding(StoryFeedViewHolder target, View source) {
        this.target = target;

        target.ivAvatar = b_2.b(source, R.id.iv_avatar, "field 'ivAvatar'", BadgeImageView.class);
        target.tvScreenName = b_2.b(source, R.id.tv_screen_name, "field 'tvScreenName'", DaTextView.class);
    }

}
