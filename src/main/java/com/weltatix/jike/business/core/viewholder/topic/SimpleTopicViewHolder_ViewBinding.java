/*
 * Adds the subscriber-count view to the bindings of TopicViewHolder_ViewBinding for a
 * SimpleTopicViewHolder. The base classes bind first, then this class binds its own field. Unbind
 * runs in the reverse order.
 */
package com.weltatix.jike.business.core.viewholder.topic;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.poptext.PopTextView;

import io.belvinor.jellow.R;

public class SimpleTopicViewHolder_ViewBinding extends TopicViewHolder_ViewBinding {
    private SimpleTopicViewHolder target;

    public SimpleTopicViewHolder_ViewBinding(SimpleTopicViewHolder target, View source) {
        // Binds the subscribe, picture and content views before the subscriber count.
        super(target, source);
        // Kept as a separate, narrower-typed reference so this class can reach fields that only
        // SimpleTopicViewHolder has.
        this.target = target;

        target.tvTopicSubscribers = Utils.findRequiredViewAsType(source, R.id.tv_topic_subscribers, "field 'tvTopicSubscribers'", PopTextView.class);
    }

    @Override
    public void unbind() {
        SimpleTopicViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTopicSubscribers = null;

        // Runs after this level clears its field, so the base bindings are released last.
        super.unbind();
    }
}
