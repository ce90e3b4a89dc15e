/*
 * Adds the subscribe button view to the picture and content bindings of
 * BaseTopicViewHolder_ViewBinding. SimpleTopicViewHolder_ViewBinding extends it in turn.
 */
package com.weltatix.jike.business.core.viewholder.topic;

import android.view.View;

import butterknife.internal.Utils;

import com.weltatix.jike.widget.view.TopicSubscribeTextView;

import io.belvinor.jellow.R;

public class TopicViewHolder_ViewBinding extends BaseTopicViewHolder_ViewBinding {
    private TopicViewHolder target;

    public TopicViewHolder_ViewBinding(TopicViewHolder target, View source) {
        // The picture and content fields must be bound first, because the base constructor does
        // that lookup.
        super(target, source);
        this.target = target;

        target.tvTopicSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_topic_subscribe, "field 'tvTopicSubscribe'", TopicSubscribeTextView.class);
    }

    @Override
    public void unbind() {
        TopicViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTopicSubscribe = null;

        // Calling the base unbind after clearing tvTopicSubscribe keeps the order the reverse of
        // binding.
        super.unbind();
    }
}
