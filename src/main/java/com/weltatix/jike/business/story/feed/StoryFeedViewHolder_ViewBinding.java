/*
 * ButterKnife view binding for StoryFeedViewHolder: the constructor looks up the avatar and
 * screen-name views under the item's root view and stores them in the holder's fields, and unbind
 * sets those fields back to null. The fields stay set from construction until unbind.
 */
package com.weltatix.jike.business.story.feed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.core.click.view.DaTextView;
import com.weltatix.jike.widget.view.badge.BadgeImageView;

import io.belvinor.jellow.R;

public final class StoryFeedViewHolder_ViewBinding implements Unbinder {
    private StoryFeedViewHolder target;

    public StoryFeedViewHolder_ViewBinding(StoryFeedViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, so a
        // layout without ivAvatar fails at bind time.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", BadgeImageView.class);
        target.tvScreenName = Utils.findRequiredViewAsType(source, R.id.tvScreenName, "field 'tvScreenName'", DaTextView.class);
    }

    @Override
    public void unbind() {
        StoryFeedViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAvatar = null;
        target.tvScreenName = null;
    }
}
