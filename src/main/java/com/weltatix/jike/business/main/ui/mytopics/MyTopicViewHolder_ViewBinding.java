/*
 * Binds the sub-content text and the subscribe-more icon of the my-topics MyTopicViewHolder. These
 * add to the fields its base binding sets. super runs first in the constructor and last in unbind,
 * so the base fields outlive this class's own during teardown.
 */
package com.weltatix.jike.business.main.ui.mytopics;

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
        // The base binding looks up its own views in the same source before these two are bound.
        super(target, source);
        this.target = target;

        target.tvSubContent = Utils.findRequiredViewAsType(source, R.id.tv_sub_content, "field 'tvSubContent'", android.widget.TextView.class);
        target.ivTopicSubscribeMore = Utils.findRequiredViewAsType(source, R.id.iv_topic_subscribe_more, "field 'ivTopicSubscribeMore'", android.widget.ImageView.class);
    }

    @Override
    public void unbind() {
        MyTopicViewHolder target = this.target;
        // Throws on a second unbind; target is cleared before the fields, so the check holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSubContent = null;
        target.ivTopicSubscribeMore = null;

        // Base fields are cleared only after this class's fields.
        super.unbind();
    }
}
