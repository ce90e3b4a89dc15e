/*
 * RecyclerView adapter for User items that listens on the event bus only while it is attached to a
 * RecyclerView. Every holder, whether item or placeholder, is a UserViewHolder inflated from
 * itemLayout with this adapter passed in. On each UsernameHolder event it calls updateMatching
 * with a predicate. That predicate runs UserStoryKt.consumeUnreadStory on each candidate user with
 * the event's username.
 */
package com.weltatix.jike.business.user.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.business.user.UserStoryKt;
import com.weltatix.jike.core.util.ViewUtils;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.event.UsernameHolder;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.ui.adapter.BaseListAdapter;

import org.greenrobot.eventbus.Subscribe;

public class UserListAdapter extends BaseListAdapter<UserViewHolder, User> {

    public UserListAdapter(int layoutId) {
        super(UserViewHolder.class, layoutId);
    }

    protected UserViewHolder createPlaceholderHolder(ViewGroup parent) {
        return new UserViewHolder(ViewUtils.inflate(parent.getContext(), itemLayout, parent), this);
    }

    @Override
    protected UserViewHolder createItemHolder(ViewGroup parent) {
        return createPlaceholderHolder(parent);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registration is paired with attach and unregistration with detach, so events arrive only
        // between the two.
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBusHelper.unregister(this);
    }

    /**
     * Returns the boxed result of consumeUnreadStory for this user and the event's username.
     */
    private static Boolean checkFollowed(UsernameHolder holder, User user) {
        return UserStoryKt.consumeUnreadStory(user, holder.getUsername());
    }

    @Subscribe
    public void onEvent(UsernameHolder holder) {
        updateMatching(user -> checkFollowed(holder, user), true);
    }

    @Override
    protected boolean useIndexedList() {
        return true;
    }
}
