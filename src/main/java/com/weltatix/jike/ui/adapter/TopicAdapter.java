/*
 * Topic list adapter that keeps subscription state in step across screens through the event bus.
 * It listens only while attached to a RecyclerView. For each topic event from another sender, it
 * copies the subscribed status and subscriber count into its held topics that equal the event's
 * topic. Items use stable ids and are all inflated from the same item layout.
 */
package com.weltatix.jike.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder;
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder;
import com.weltatix.jike.core.util.ViewUtils;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.event.TopicEvent;
import com.weltatix.jike.global.bus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;

public class TopicAdapter extends BaseListAdapter<BaseTopicViewHolder, Topic> {

    public TopicAdapter(int itemLayout) {
        super(BaseTopicViewHolder.class, itemLayout);
    }

    protected BaseTopicViewHolder createPlaceholderHolder(ViewGroup parent) {
        View root = ViewUtils.inflate(parent.getContext(), itemLayout, parent);
        return new BaseTopicViewHolder(root, this);
    }

    @Override
    protected BaseTopicViewHolder createItemHolder(ViewGroup parent) {
        // Item holders are built the same way as placeholder holders, from itemLayout.
        return createPlaceholderHolder(parent);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBusHelper.unregister(this);
    }

    @Override
    protected boolean useIndexedList() {
        return true;
    }

    @Subscribe
    public void onEvent(TopicEvent event) {
        // Events whose sender is this adapter are skipped.
        if (equals(event.getSender())) {
            return;
        }
        // 同步订阅
        updateMatching(topic -> syncSubscription(event, topic), false);
    }

    private static Boolean syncSubscription(TopicEvent event, Topic topic) {
        // A match is decided by Topic.equals, and true reports that this topic was changed.
        if (topic.equals(event.getTopic())) {
            topic.subscribedStatusRawValue = event.getTopic().subscribedStatusRawValue;
            topic.setSubscribersCount(event.getTopic().subscribersCount);
            return true;
        }
        return false;
    }
}
