/*
 * Extends the topic holder binding with three more views for a discover topic row: a badge
 * container, a subscriber count and an intro. The base constructor binds the shared topic views
 * first. unbind clears these three fields before handing off to the base.
 */
package com.weltatix.jike.business.main.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of DiscoverTopicViewHolder (what its annotation processor would generate).
 */
public class DiscoverTopicViewHolder_ViewBinding extends com.weltatix.jike.business.core.viewholder.topic.TopicViewHolder_ViewBinding {
    private DiscoverTopicViewHolder target;

    public DiscoverTopicViewHolder_ViewBinding(DiscoverTopicViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.layTopicBadge = Utils.findRequiredViewAsType(source, R.id.lay_topic_badge, "field 'layTopicBadge'", android.view.View.class);
        // The subscriber count must be a PopTextView, not a plain TextView.
        target.tvTopicSubscribers = Utils.findRequiredViewAsType(source, R.id.tv_topic_subscribers, "field 'tvTopicSubscribers'", com.weltatix.jike.widget.view.poptext.PopTextView.class);
        target.tvTopicIntro = Utils.findRequiredViewAsType(source, R.id.tv_topic_intro, "field 'tvTopicIntro'", android.widget.TextView.class);
    }

    @Override
    public void unbind() {
        DiscoverTopicViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // From here on, any repeated unbind throws at the check above, before the base binding is
        // reached again.
        this.target = null;

        target.layTopicBadge = null;
        target.tvTopicSubscribers = null;
        target.tvTopicIntro = null;

        super.unbind();
    }
}
