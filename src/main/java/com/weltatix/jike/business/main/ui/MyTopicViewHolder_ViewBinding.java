/*
 * Binds the three extra views of MyTopicViewHolder: the push icon, the subscribe-more icon and the
 * recent-update text. They are bound on top of the fields BaseTopicViewHolder_ViewBinding binds.
 * The base constructor runs first, so the shared fields are set before these. unbind clears this
 * class's fields first and then calls super.unbind for the base fields.
 */
package com.weltatix.jike.business.main.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of MyTopicViewHolder (what its annotation processor would generate).
 */
public class MyTopicViewHolder_ViewBinding extends com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder_ViewBinding {
    private MyTopicViewHolder target;

    public MyTopicViewHolder_ViewBinding(MyTopicViewHolder target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws when the layout has no view with the id or the view has another type.
        target.ivTopicPush = Utils.findRequiredViewAsType(source, R.id.iv_topic_push, "field 'ivTopicPush'", android.widget.ImageView.class);
        target.ivTopicSubscribeMore = Utils.findRequiredViewAsType(source, R.id.iv_topic_subscribe_more, "field 'ivTopicSubscribeMore'", android.widget.ImageView.class);
        target.tvTopicRecentUpdate = Utils.findRequiredViewAsType(source, R.id.tv_topic_recent_update, "field 'tvTopicRecentUpdate'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        MyTopicViewHolder target = this.target;
        // A repeated unbind throws here, before anything is cleared twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivTopicPush = null;
        target.ivTopicSubscribeMore = null;
        target.tvTopicRecentUpdate = null;

        // Clears the base class's fields after this class's own.
        super.unbind();
    }
}
