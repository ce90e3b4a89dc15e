/*
 * Binds the intro text of TopicDiscoverViewHolder in addition to the fields of
 * SimpleTopicViewHolder_ViewBinding. Construction binds the base fields first. unbind clears the
 * intro first and the base fields last.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of TopicDiscoverViewHolder (what its annotation processor would generate).
 */
public class TopicDiscoverViewHolder_ViewBinding extends com.weltatix.jike.business.core.viewholder.topic.SimpleTopicViewHolder_ViewBinding {
    private TopicDiscoverViewHolder target;

    public TopicDiscoverViewHolder_ViewBinding(TopicDiscoverViewHolder target, View source) {
        super(target, source);
        this.target = target;

        // Throws when the item layout has no tv_topic_intro TextView.
        target.tvTopicIntro = Utils.findRequiredViewAsType(source, R.id.tv_topic_intro, "field 'tvTopicIntro'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        TopicDiscoverViewHolder target = this.target;
        // Stops a second unbind here, since target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTopicIntro = null;

        // Base fields are released after this class's own.
        super.unbind();
    }
}
