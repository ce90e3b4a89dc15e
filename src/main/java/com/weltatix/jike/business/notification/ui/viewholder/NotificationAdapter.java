/*
 * Maps each Notification to one of nine row layouts by its action type, and updates the shown rows
 * from bus events while attached to a RecyclerView. The constructor registers one binder per entry
 * of allCases, all sharing an index provider that returns that entry's position; unknown types
 * fall back to the stub row. The adapter subscribes to the event bus on attach and unsubscribes on
 * detach, so events reach it only while it is attached.
 */
package com.weltatix.jike.business.notification.ui.viewholder;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.business.core.viewholder.SimpleViewHolder;
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter;
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder;
import com.weltatix.jike.business.notification.event.NotificationEvent;
import com.weltatix.jike.business.notification.ui.viewholder.comment.ActionLinkViewHolder;
import com.weltatix.jike.business.notification.ui.viewholder.comment.ActionMenuViewHolder;
import com.weltatix.jike.business.notification.ui.viewholder.comment.SimpleActionMenuViewHolder;
import com.weltatix.jike.core.scaffold.multitype.IndexProvider;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.type.notification.Notification;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.event.UserEvent;
import com.weltatix.jike.global.bus.EventBusHelper;

import io.belvinor.jellow.R;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NotificationAdapter extends FeedAdapter {

    public NotificationAdapter() {
        // Position in this list is the binder index. null and any unlisted type map to 0, the stub
        // layout, so the registrations below must stay in the same order.
        List<String> allCases = Arrays.asList(null, "COMMENT", "REPOST", "LIKE",
                "FOLLOW", "ANSWER", "MENTION", "MERGED_MENTION", "COMMENT_AND_REPOST");
        IndexProvider<ClientItem> indexProvider = (i, clientItem) ->
                indexOfType(allCases, i, clientItem);

        // Index 0 is the stub row used for null and unrecognized types.
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.layout_stub,
                        SimpleViewHolder::new),
                indexProvider);

        // comment
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_reply_to, ActionMenuViewHolder::new), indexProvider);
        // repost
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_reply_to, SimpleActionMenuViewHolder::new), indexProvider);
        // like: 点赞
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_like,
                        LikeNotificationViewHolder::new),
                indexProvider);
        // follow: 关注
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_user_follow, UserFollowNotificationViewHolder::new), indexProvider);
        // answer
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_reply_to, ActionLinkViewHolder::new), indexProvider);
        // mention
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_reply_to,
                        ActionMenuViewHolder::new),
                indexProvider);
        // merged mention
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_merged_mentions,
                        MergedMentionsNotificationViewHolder::new),
                indexProvider);
        // comment&repost
        registerWithIndex(Notification.class, new BaseCardBinder(R.layout.list_item_notification_reply_to, ActionMenuViewHolder::new), indexProvider);
    }


    /**
     * indexOf gives -1 for a type not in the list, and max turns that into 0. For example, MENTION
     * yields 6 and an unknown type yields 0.
     */
    private static int indexOfType(List<String> allCases, int i, ClientItem clientItem) {
        String type = ((Notification) clientItem).actionItem.type;
        return Math.max(0, allCases.indexOf(type));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Registering here and unregistering in onDetachedFromRecyclerView pairs every
        // subscription with a release.
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onEvent(NotificationEvent event) {
        updateMatching(o -> NotificationAdapter.applyMediaEvent(event, o), false);
    }

    /**
     * Serves as the predicate for updateMatching but also changes state. Each notification whose
     * target equals the event's has stopped flipped, and the result is the new stopped value, so a
     * row just resumed returns false.
     */
    private static Boolean applyMediaEvent(NotificationEvent event, ClientItem clientItem) {
        Notification notification = (Notification) clientItem;
        if (!event.notification.targetEquals(notification)) return false;
        notification.stopped = !notification.stopped;
        return notification.stopped;
    }

    @Subscribe
    public void onEvent(UserEvent event) {
        updateMatching(o -> NotificationAdapter.isFollowOfCurrentUser(event, o), true);
    }

    /**
     * Matches only FOLLOW rows whose first user equals the event's user. Reading users.get(0)
     * expects a non-empty list on FOLLOW items.
     */
    private static Boolean isFollowOfCurrentUser(UserEvent event, ClientItem clientItem) {
        Notification notification = (Notification) clientItem;

        String type = notification.actionItem.type;
        if (!"FOLLOW".equals(type)) return false;

        User user = notification.actionItem.users.get(0);
        return event.getUser().equals(user);
    }

    @Override
    protected int getHeaderMargin() {
        return 0;
    }
}
