/*
 * Binds the picture, avatar and username views of a story item to a TopicStoryViewHolder and nulls
 * them again on unbind.
 */
package com.weltatix.jike.business.main.ui.topicdetail.fragment.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class TopicStoryViewHolder_ViewBinding implements Unbinder {
    private TopicStoryViewHolder target;

    public TopicStoryViewHolder_ViewBinding(TopicStoryViewHolder target, View source) {
        this.target = target;

        // ivPic and ivAvatar both require ImageView. If either id holds another view class the
        // lookup throws, so the item layout must match these types.
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    }

    @Override
    public void unbind() {
        TopicStoryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivPic = null;
        target.ivAvatar = null;
        target.tvUsername = null;
    }
}
