/*
 * Gives EventBus a prebuilt table of which subscriber classes have which event-handling methods,
 * so registration can look them up instead of scanning each class by reflection. A static
 * initializer builds one SimpleSubscriberInfo per subscriber class, listing each handler's method
 * name, event parameter type and, where given, thread mode, priority and sticky flag.
 * putSubscriberInfo stores each of these in a shared static map keyed by subscriber class.
 * getSubscriberInfo is the SubscriberInfoIndex hook that EventBus calls with a class when an
 * instance of it is registered; it returns that class's entry or null. The map is filled once
 * during class initialization and only read afterwards.
 */
package com.weltatix.jike.event;

import com.weltatix.jike.business.chat.message.ChatEmptyHolder;
import com.weltatix.jike.business.chat.message.ChatMessageBox;
import com.weltatix.jike.business.chat.message.ChatMessageHolder;
import com.weltatix.jike.business.chat.message.ChatStub;
import com.weltatix.jike.business.chat.message.ChatStubAlt;
import com.weltatix.jike.business.chat.message.ChatTextHolder;
import com.weltatix.jike.business.chat.message.ConversationCarrier;
import com.weltatix.jike.business.chat.message.ConversationHolder;
import com.weltatix.jike.business.chat.message.ConversationLongClickEvent;
import com.weltatix.jike.business.chat.message.ConversationMember;
import com.weltatix.jike.business.chat.message.ImageMessageHolder;
import com.weltatix.jike.business.chat.message.MessageHolder;
import com.weltatix.jike.business.chat.message.MutableChatMessageHolder;
import com.weltatix.jike.business.chat.message.PendingMessage;
import com.weltatix.jike.business.chat.message.TopicHolder;
import com.weltatix.jike.business.chat.message.UserHolder;
import com.weltatix.jike.business.chat.ui.ChatContainerActivity;
import com.weltatix.jike.business.chat.ui.ChatConversationFragment;
import com.weltatix.jike.business.chat.ui.ChatConversationListFragment;
import com.weltatix.jike.business.chat.ui.ChatInputPresenter;
import com.weltatix.jike.business.chat.ui.ChatMemberListFragment;
import com.weltatix.jike.business.chat.ui.ChatMessageListPresenter;
import com.weltatix.jike.business.chat.ui.GroupChatCoverActivity;
import com.weltatix.jike.business.chat.ui.GroupChatDetailActivity;
import com.weltatix.jike.business.chat.ui.GroupChatIntroduceDetailActivity;
import com.weltatix.jike.business.chat.ui.GroupChatPresenter;
import com.weltatix.jike.business.chat.ui.PokeListFragment;
import com.weltatix.jike.business.chat.ui.PrivateChatController;
import com.weltatix.jike.business.collect.CollectListFragment;
import com.weltatix.jike.business.comment.model.CommentEvents;
import com.weltatix.jike.business.comment.model.CommentWithFlag;
import com.weltatix.jike.business.comment.model.CommentWithSender;
import com.weltatix.jike.business.comment.ui.CommentAdapter;
import com.weltatix.jike.business.comment.ui.CommentConversationActivity;
import com.weltatix.jike.business.comment.ui.CommentDetailActivity;
import com.weltatix.jike.business.comment.ui.CommentTitleViewHolder;
import com.weltatix.jike.business.comment.ui.MessageActivity;
import com.weltatix.jike.business.comment.ui.presenter.CommentBasePresenter;
import com.weltatix.jike.business.comment.ui.presenter.CommentEventHandler;
import com.weltatix.jike.business.comment.ui.presenter.CommentEventPresenter;
import com.weltatix.jike.business.core.viewholder.DebugInfoHolder;
import com.weltatix.jike.business.core.viewholder.RatioOverlayHolder;
import com.weltatix.jike.business.core.viewholder.toggle.ToggleFlag;
import com.weltatix.jike.business.core.viewholder.toggle.ToggleFlagCopy;
import com.weltatix.jike.business.feed.repost.FeedUtils;
import com.weltatix.jike.business.feed.holder.FeedMessageHolder;
import com.weltatix.jike.business.feed.ui.BaseFeedFragment;
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter;
import com.weltatix.jike.business.finduser.event.FindUserEvent;
import com.weltatix.jike.business.finduser.ui.FindUserFeedAdapter;
import com.weltatix.jike.business.finduser.ui.FindUserFragment;
import com.weltatix.jike.business.login.ui.BaseLoginActivity;
import com.weltatix.jike.business.login.ui.LoginFragment;
import com.weltatix.jike.business.login.ui.PreLoginActivity;
import com.weltatix.jike.business.main.explore.ExploreCardAdapter;
import com.weltatix.jike.business.main.explore.ExploreFragment;
import com.weltatix.jike.business.main.topicdiscover.TopicDiscoverFeedFragment;
import com.weltatix.jike.business.main.topicdiscover.config.ScrollConfig;
import com.weltatix.jike.business.main.topicdiscover.config.TopicDiscoverDrawerClosedEvent;
import com.weltatix.jike.business.main.ui.HomeFragment;
import com.weltatix.jike.business.main.ui.HomeMenuLayoutPresenter;
import com.weltatix.jike.business.main.ui.HomeTabIconController;
import com.weltatix.jike.business.main.ui.MainActivity;
import com.weltatix.jike.business.main.ui.MainFragment;
import com.weltatix.jike.business.main.ui.MainTabPresenter;
import com.weltatix.jike.business.main.ui.MainUserObserver;
import com.weltatix.jike.business.main.ui.PrivateTopicIndicator;
import com.weltatix.jike.business.main.ui.SearchHeaderPresenter;
import com.weltatix.jike.business.main.ui.model.EmptyHolder;
import com.weltatix.jike.business.main.ui.model.OffsetHolder;
import com.weltatix.jike.business.main.ui.model.SearchPlaceholderHolder;
import com.weltatix.jike.business.main.ui.model.SearchPlaceholderWrapper;
import com.weltatix.jike.business.main.ui.mytopics.MyTopicsFragment;
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity;
import com.weltatix.jike.business.main.ui.topicdetail.TopicHeader;
import com.weltatix.jike.business.main.ui.topicdetail.TopicSubscribeButton;
import com.weltatix.jike.business.main.ui.topicdetail.fragment.TopicStoryWallFragment;
import com.weltatix.jike.business.main.ui.topicdetail.widget.TopicAllChatsDialog;
import com.weltatix.jike.business.main.ui.widget.MainTabLayout;
import com.weltatix.jike.business.map.FootprintEvent;
import com.weltatix.jike.business.map.MapDetailActivity;
import com.weltatix.jike.business.me.FlagHolder;
import com.weltatix.jike.business.me.ui.MeFragment;
import com.weltatix.jike.business.me.ui.MePersonalPageFragment;
import com.weltatix.jike.business.media.card.MediaCardActivity;
import com.weltatix.jike.business.media.card.MediaCardAdapter;
import com.weltatix.jike.business.media.card.index.CardIndex;
import com.weltatix.jike.business.media.card.index.CardIndexUtil;
import com.weltatix.jike.business.media.session.MediaContextHolder;
import com.weltatix.jike.business.media.session.MediaSession;
import com.weltatix.jike.business.media.session.MediaSnapshot;
import com.weltatix.jike.business.media.ui.MediaPluginFragment;
import com.weltatix.jike.business.notification.event.NotificationEvent;
import com.weltatix.jike.business.notification.ui.viewholder.NotificationAdapter;
import com.weltatix.jike.business.personal.card.MusicPortraitCardViewHolder;
import com.weltatix.jike.business.personal.domain.PersonalFlag;
import com.weltatix.jike.business.personal.ui.PersonalFragment;
import com.weltatix.jike.business.personalupdate.create.SendingPostManager;
import com.weltatix.jike.business.personalupdate.domain.PersonalUpdateState;
import com.weltatix.jike.business.personalupdate.event.PersonalUpdateChangeEvent;
import com.weltatix.jike.business.personalupdate.nav.PersonalUpdateEvent;
import com.weltatix.jike.business.personalupdate.nav.UpdateResponse;
import com.weltatix.jike.business.personalupdate.ui.PersonalUpdateFragment;
import com.weltatix.jike.business.personalupdate.ui.PostsHeaderPresenter;
import com.weltatix.jike.business.picture.options.PickOptions;
import com.weltatix.jike.business.picture.options.TileControllerHolder;
import com.weltatix.jike.business.picture.ui.MediaPickActivity;
import com.weltatix.jike.business.question.event.AnswerSenderEvent;
import com.weltatix.jike.business.question.event.MarkerEvent;
import com.weltatix.jike.business.question.event.ResponseEvent;
import com.weltatix.jike.business.question.event.TextAppendEvent;
import com.weltatix.jike.business.question.ui.AnswerDetailActivity;
import com.weltatix.jike.business.question.ui.CreateAnswerActivity;
import com.weltatix.jike.business.question.ui.QuestionDetailActivity;
import com.weltatix.jike.business.question.ui.richtext.edit.AnswerEditAdapter;
import com.weltatix.jike.business.receiveshare.ShareData;
import com.weltatix.jike.business.search.event.SearchTabEvent;
import com.weltatix.jike.business.search.event.TopicSuggestion;
import com.weltatix.jike.business.search.ui.SearchActivity;
import com.weltatix.jike.business.search.ui.SearchTabPresenter;
import com.weltatix.jike.business.setting.ui.NewSettingFragment;
import com.weltatix.jike.business.setting.ui.block.BlockListAdapter;
import com.weltatix.jike.business.setting.ui.block.option.BlockOption;
import com.weltatix.jike.business.sso.auth.SsoAuthInfo;
import com.weltatix.jike.business.sso.auth.SsoCallbackHelper;
import com.weltatix.jike.business.sso.ui.ShareGroupChatCardActivity;
import com.weltatix.jike.business.story.tag.StoryAddOrDeleteEvent;
import com.weltatix.jike.business.story.ui.StoryListActivity;
import com.weltatix.jike.business.upgrade.UpgradePlaceholder;
import com.weltatix.jike.business.upgrade.UpgradeService;
import com.weltatix.jike.business.user.ui.UserListAdapter;
import com.weltatix.jike.business.web.model.PageOptions;
import com.weltatix.jike.business.web.model.PageState;
import com.weltatix.jike.business.web.model.PageUrl;
import com.weltatix.jike.business.web.hybrid.WebButton;
import com.weltatix.jike.business.web.hybrid.handler.LoginHandler;
import com.weltatix.jike.business.web.hybrid.handler.RefreshDataHandler;
import com.weltatix.jike.business.web.hybrid.handler.ShareHandler;
import com.weltatix.jike.business.web.ui.JikeWebView;
import com.weltatix.jike.business.web.ui.WebActivity;
import com.weltatix.jike.event.flag.BooleanHolder;
import com.weltatix.jike.event.flag.OptionsBuilder;
import com.weltatix.jike.event.flag.OptionsExtra;
import com.weltatix.jike.event.flag.OptionsMarker;
import com.weltatix.jike.event.flag.ToggleOptions;
import com.weltatix.jike.ui.activity.RgGenericActivity;
import com.weltatix.jike.ui.adapter.TopicAdapter;
import com.weltatix.jike.ui.fragment.WebFragment;
import com.weltatix.jike.ui.presenter.FollowPresenter;
import com.weltatix.jike.view.widget.UserActionBarPresenter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Holds no instance state, so every instance sees the same static table. EventBus asks each index
 * it was given in turn for a class and takes the first non-null answer. When none has an entry, it
 * falls back to scanning that class by reflection. A class missing from this table therefore still
 * works, only without the speed-up.
 */
public class SubscriberIndex implements SubscriberInfoIndex {

    /**
     * Keyed by the exact subscriber class, not by event type, and not by any supertype. A lookup
     * with an unlisted subclass of a listed class returns null for that subclass itself. A plain
     * HashMap is enough here because every put happens inside the static initializer, and the JVM
     * finishes that before any other thread can call getSubscriberInfo.
     */
    private static final Map<Class<?>, SubscriberInfo> subscriberInfoMap = new HashMap<>();

    static {

        {
            // Every block follows the same three steps: pick the subscriber class, list its
            // handler methods as name plus event type, then wrap them in a SimpleSubscriberInfo
            // and store it. The two-argument SubscriberMethodInfo form leaves thread mode POSTING,
            // priority 0 and sticky false. These handlers therefore run synchronously on whichever
            // thread posted the event.
            Class<?> subscriberClass = MainTabLayout.class;
            // Each name and parameter type pair here must match a method declared directly on
            // MainTabLayout. EventBus resolves the pair with getDeclaredMethod when an instance
            // registers, so inherited methods are not found. Renaming the handler or changing its
            // parameter type makes registration throw an EventBusException instead of silently
            // skipping the handler.
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UpdateResponse.class),
                    new SubscriberMethodInfo("onEvent", PersonalUpdateState.class),
            };
            // The true argument is SimpleSubscriberInfo's check-superclass flag, and every block
            // in this table passes true.
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // All six handlers share the name onEvent and are told apart only by parameter type.
            // That is why each entry pairs the same name with a different class. A MessageHolder
            // from chat.message arrives through the first entry, not through the media.session
            // MessageHolder that MediaPluginFragment lists further down.
            Class<?> subscriberClass = ChatConversationFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", MessageHolder.class),
                    new SubscriberMethodInfo("onEvent", PendingMessage.class),
                    new SubscriberMethodInfo("onEvent", MutableChatMessageHolder.class),
                    new SubscriberMethodInfo("onEvent", ImageMessageHolder.class),
                    new SubscriberMethodInfo("onEvent", ChatStubAlt.class),
                    new SubscriberMethodInfo("onEvent", UsernameHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // PersonalUpdateState is also listed for MainTabLayout above, so one post reaches
            // registered instances of both. Both keep priority 0, so the order between them comes
            // from registration order, not from this table.
            Class<?> subscriberClass = SendingPostManager.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PersonalUpdateState.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // UserUpdateEvent is the event type named by the most subscriber classes in this
            // table. Its subscribers include this fragment, BaseFeedFragment, TopicActivity,
            // HomeFragment, MeFragment, MainFragment, LoginFragment, LoginHandler, JikeWebView and
            // a dozen more. Renaming that event class or changing a handler's parameter type means
            // editing every entry that names it.
            Class<?> subscriberClass = NewSettingFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // The same two chat types also reach GroupChatDetailActivity, which adds
            // ConversationCarrier on top of them.
            Class<?> subscriberClass = ChatMemberListFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationMember.class),
                    new SubscriberMethodInfo("onEvent", ConversationHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // RgGenericActivity is the only subscriber to OptionsBuilder in this table, so a
            // posted OptionsBuilder reaches no other listed class.
            Class<?> subscriberClass = RgGenericActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", OptionsBuilder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // When an instance of a subclass registers, EventBus walks up the class hierarchy and
            // asks this index about each class in turn. This entry still supplies the
            // UserUpdateEvent handler for BaseFeedFragment's own level. A subclass's own handlers
            // come from its own entry, or from reflection if it has none.
            Class<?> subscriberClass = BaseFeedFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // TopicHolder here is the imported chat.message class, the same type MyTopicsFragment
            // writes out with its full package further down.
            Class<?> subscriberClass = TopicAllChatsDialog.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TopicHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // FindUserFeedAdapter is the only class in this table that receives FindUserEvent.
            Class<?> subscriberClass = FindUserFeedAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", FindUserEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // Only UserUpdateEvent is listed, so any other onEvent overloads TopicActivity may
            // declare are not delivered through this index entry.
            Class<?> subscriberClass = TopicActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // FeedUtils appears as an event type only in this entry, so posting a FeedUtils
            // instance reaches HomeFragment alone among the indexed classes.
            Class<?> subscriberClass = HomeFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", SearchPlaceholderHolder.class),
                    new SubscriberMethodInfo("onEvent", EmptyHolder.class),
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
                    new SubscriberMethodInfo("onEvent", FeedUtils.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ConversationCarrier is handled by six classes in this table: this presenter,
            // PrivateChatController, ChatInputPresenter, ChatMessageListPresenter,
            // PokeListFragment and GroupChatDetailActivity. One posted carrier runs the handler of
            // every registered instance of them on the posting thread, in priority and then
            // registration order.
            Class<?> subscriberClass = GroupChatPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationCarrier.class),
                    new SubscriberMethodInfo("onEvent", UserHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // SearchTabPresenter is the only class in this table that receives SearchTabEvent.
            Class<?> subscriberClass = SearchTabPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", SearchTabEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // TopicDiscoverFeedFragment is the only class in this table that receives
            // TopicDiscoverDrawerClosedEvent.
            Class<?> subscriberClass = TopicDiscoverFeedFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TopicDiscoverDrawerClosedEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // With seven handlers this is the largest entry after FeedAdapter's eight. FlagHolder
            // here is the imported business.me class, the same one MePersonalPageFragment names
            // with its full package. It is a different type from the FlagHolder classes used by
            // MainFragment, UpgradeService and MainActivity.
            Class<?> subscriberClass = MeFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserEvent.class),
                    new SubscriberMethodInfo("onEvent", BlockOption.class),
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
                    new SubscriberMethodInfo("onEvent", PersonalFlag.class),
                    new SubscriberMethodInfo("onEvent", StoryAddOrDeleteEvent.class),
                    new SubscriberMethodInfo("onEvent", UsernameHolder.class),
                    new SubscriberMethodInfo("onEvent", FlagHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ShareData is also listed for MessageActivity, so a single post reaches registered
            // instances of both activities.
            Class<?> subscriberClass = CommentDetailActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ShareData.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // CommentWithFlag reaches four listed classes: this activity, CommentEventHandler,
            // CommentAdapter and CommentEventPresenter.
            Class<?> subscriberClass = CommentConversationActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", CommentWithFlag.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // Both handlers use the default POSTING mode. If OffsetHolder or ScrollConfig is
            // posted from a background thread, the handler runs there too, because the index
            // requests no switch to the main thread.
            Class<?> subscriberClass = HomeTabIconController.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", OffsetHolder.class),
                    new SubscriberMethodInfo("onEvent", ScrollConfig.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // BlockOption is shared with MeFragment, BlockListAdapter, PersonalFragment and
            // FollowPresenter, so a block change posted once reaches all five classes where
            // registered.
            Class<?> subscriberClass = PrivateChatController.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationCarrier.class),
                    new SubscriberMethodInfo("onEvent", BlockOption.class),
                    new SubscriberMethodInfo("onEvent", ChatTextHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ConversationHolder reaches six listed classes: this activity,
            // ChatMemberListFragment, GroupChatIntroduceDetailActivity, PokeListFragment,
            // GroupChatDetailActivity and ShareGroupChatCardActivity.
            Class<?> subscriberClass = ChatContainerActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationHolder.class),
                    new SubscriberMethodInfo("onEvent", ChatMessageHolder.class),
                    new SubscriberMethodInfo("onEvent", ChatMessageBox.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // UserEvent is shared with MeFragment, PersonalFragment, FollowPresenter and
            // UserActionBarPresenter.
            Class<?> subscriberClass = NotificationAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", NotificationEvent.class),
                    new SubscriberMethodInfo("onEvent", UserEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ChatInputPresenter only takes ConversationCarrier, one of the six
            // ConversationCarrier subscribers listed in this table.
            Class<?> subscriberClass = ChatInputPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationCarrier.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ConversationHolder is the only event type listed for
            // GroupChatIntroduceDetailActivity.
            Class<?> subscriberClass = GroupChatIntroduceDetailActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // MediaPickActivity is the only class in this table that receives PickOptions.
            Class<?> subscriberClass = MediaPickActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PickOptions.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // Worked example: registering a FeedAdapter makes EventBus call
            // getSubscriberInfo(FeedAdapter.class), which returns this entry with eight handlers.
            // A later post of a TopicEvent then runs FeedAdapter's TopicEvent handler. It also
            // runs the TopicEvent handlers of any registered ExploreCardAdapter,
            // TopicSubscribeButton, TopicAdapter and TopicHeader, all on the posting thread.
            Class<?> subscriberClass = FeedAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", MessageEvent.class),
                    new SubscriberMethodInfo("onEvent", CommentWithSender.class),
                    new SubscriberMethodInfo("onEvent", MediaSession.class),
                    new SubscriberMethodInfo("onEvent", TileControllerHolder.class),
                    new SubscriberMethodInfo("onEvent", TopicEvent.class),
                    new SubscriberMethodInfo("onEvent", FeedMessageHolder.class),
                    new SubscriberMethodInfo("onEvent", AnswerSenderEvent.class),
                    new SubscriberMethodInfo("onEvent", UsernameHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // This five-argument form gives the only sticky handler in the table, with POSTING
            // thread mode and priority 0. Sticky means that when a MapDetailActivity registers,
            // EventBus at once delivers the most recent FootprintEvent sent with postSticky, if it
            // holds one. Later posts are delivered as usual. The other two arguments match the
            // defaults of the short form.
            Class<?> subscriberClass = MapDetailActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", FootprintEvent.class, ThreadMode.POSTING, 0, true),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ExploreCardAdapter is one of the five TopicEvent subscribers listed in this table.
            Class<?> subscriberClass = ExploreCardAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TopicEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // The pair CommentWithSender plus TileControllerHolder appears together here and in
            // FeedAdapter, CommentEventHandler and CommentAdapter, so both events reach all four
            // classes where registered.
            Class<?> subscriberClass = CommentBasePresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", CommentWithSender.class),
                    new SubscriberMethodInfo("onEvent", TileControllerHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ResponseEvent is shared with QuestionDetailActivity. UpdateResponse is shared with
            // MainTabLayout, MePersonalPageFragment and PersonalPageFragment.
            // PersonalUpdateChangeEvent is listed only here.
            Class<?> subscriberClass = PersonalUpdateFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
                    new SubscriberMethodInfo("onEvent", PersonalUpdateChangeEvent.class),
                    new SubscriberMethodInfo("onEvent", UpdateResponse.class),
                    new SubscriberMethodInfo("onEvent", ResponseEvent.class),
                    new SubscriberMethodInfo("onEvent", PersonalFlag.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // SearchActivity is the only class in this table that receives TopicSuggestion.
            Class<?> subscriberClass = SearchActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TopicSuggestion.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // MainFragment's FlagHolder is the one of business.main.ui.event, not business.me's.
            Class<?> subscriberClass = MainFragment.class;
            // The simple name FlagHolder is bound by import to the business.me class, so the other
            // FlagHolder can only be named by its full path here. The class in an entry must equal
            // the handler's declared parameter type exactly, or the getDeclaredMethod lookup fails
            // at registration.
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", OptionsMarker.class),
                    new SubscriberMethodInfo("onEvent", com.weltatix.jike.business.main.ui.event.FlagHolder.class),
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
                    new SubscriberMethodInfo("onEvent", EmptyStub.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ResponseBase appears as an event type only in this entry.
            Class<?> subscriberClass = HomeMenuLayoutPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ResponseBase.class),
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ChatStub is a different type from the ChatStubAlt listed for
            // ChatConversationFragment, so each class receives only its own one of the two.
            Class<?> subscriberClass = ChatMessageListPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ChatStub.class),
                    new SubscriberMethodInfo("onEvent", ConversationCarrier.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // LoginFragment and BaseLoginActivity both list only UserUpdateEvent, and
            // PreLoginActivity lists it alongside PageOptions.
            Class<?> subscriberClass = LoginFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // TopicSubscribeButton is one of the five TopicEvent subscribers listed in this table.
            Class<?> subscriberClass = TopicSubscribeButton.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TopicEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // These five handlers overlap heavily with FeedAdapter's and CommentAdapter's, so a
            // comment or media event posted once reaches all of them where registered.
            Class<?> subscriberClass = CommentEventHandler.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", CommentWithFlag.class),
                    new SubscriberMethodInfo("onEvent", MediaSession.class),
                    new SubscriberMethodInfo("onEvent", TileControllerHolder.class),
                    new SubscriberMethodInfo("onEvent", MessageEvent.class),
                    new SubscriberMethodInfo("onEvent", CommentWithSender.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // UsernameHolder reaches seven listed classes: ChatConversationFragment, MeFragment,
            // FeedAdapter, this adapter, PersonalFragment, CommentAdapter and
            // PostsHeaderPresenter.
            Class<?> subscriberClass = UserListAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UsernameHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // A third FlagHolder, from the network package, is named by full path because the
            // simple name is already taken by the business.me import. MainActivity lists the same
            // network type.
            Class<?> subscriberClass = UpgradeService.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", com.weltatix.jike.network.FlagHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // The three-argument form sets ThreadMode.MAIN with priority 0 and no sticky delivery.
            // EventBus calls this handler on the Android main thread, directly if the post came
            // from there, otherwise by queueing it to the main looper.
            Class<?> subscriberClass = MediaCardActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", CardIndexUtil.class, ThreadMode.MAIN),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // OptionsMarker reaches six listed classes: MainFragment, this fragment, WebFragment,
            // MePersonalPageFragment, PostsHeaderPresenter and PersonalPageFragment.
            Class<?> subscriberClass = ChatConversationListFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", OptionsMarker.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // WebFragment lists only OptionsMarker, one of its six subscribers in this table.
            Class<?> subscriberClass = WebFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", OptionsMarker.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // BlockListAdapter lists only BlockOption, one of the five BlockOption subscribers in
            // this table.
            Class<?> subscriberClass = BlockListAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", BlockOption.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // CommentTitleViewHolder is the only class in this table that receives CommentEvents.
            Class<?> subscriberClass = CommentTitleViewHolder.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", CommentEvents.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ChatEmptyHolder and ConversationLongClickEvent appear only in this entry. The other
            // two types are shared with other chat screens.
            Class<?> subscriberClass = PokeListFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ChatEmptyHolder.class),
                    new SubscriberMethodInfo("onEvent", ConversationCarrier.class),
                    new SubscriberMethodInfo("onEvent", ConversationLongClickEvent.class),
                    new SubscriberMethodInfo("onEvent", ConversationHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // CollectListFragment lists only UserUpdateEvent.
            Class<?> subscriberClass = CollectListFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // FeedMessageHolder is shared with FeedAdapter and AnswerDetailActivity.
            Class<?> subscriberClass = MessageActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ShareData.class),
                    new SubscriberMethodInfo("onEvent", FeedMessageHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // PersonalFragment lists the same six event types as part of MeFragment's list. It
            // lacks only MeFragment's FlagHolder, so a change posted for the user's profile
            // reaches both where both are registered.
            Class<?> subscriberClass = PersonalFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PersonalFlag.class),
                    new SubscriberMethodInfo("onEvent", UsernameHolder.class),
                    new SubscriberMethodInfo("onEvent", StoryAddOrDeleteEvent.class),
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
                    new SubscriberMethodInfo("onEvent", UserEvent.class),
                    new SubscriberMethodInfo("onEvent", BlockOption.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // TopicStoryWallFragment lists only UserUpdateEvent.
            Class<?> subscriberClass = TopicStoryWallFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // FindUserFragment is the only class in this table that receives SsoAuthInfo.
            Class<?> subscriberClass = FindUserFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", SsoAuthInfo.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ToggleFlag and the ToggleFlagCopy listed for RatioOverlayHolder are separate classes
            // in separate entries. A post of one is matched against its own entry's parameter
            // type, not the other's.
            Class<?> subscriberClass = DebugInfoHolder.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ToggleFlag.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // The fourth entry's MessageHolder is the media.session class, named by full path
            // because the imported MessageHolder is the chat.message one. MessageEvent and
            // MediaSession are shared with FeedAdapter and CommentEventHandler, among others.
            Class<?> subscriberClass = MediaPluginFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", MessageEvent.class),
                    new SubscriberMethodInfo("onEvent", MediaSession.class),
                    new SubscriberMethodInfo("onEvent", MediaContextHolder.class),
                    new SubscriberMethodInfo("onEvent", com.weltatix.jike.business.media.session.MessageHolder.class),
                    new SubscriberMethodInfo("onEvent", MediaSnapshot.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // FollowPresenter takes the same UserEvent and BlockOption pair that MeFragment and
            // PersonalFragment list among their handlers.
            Class<?> subscriberClass = FollowPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserEvent.class),
                    new SubscriberMethodInfo("onEvent", BlockOption.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // MainActivity mixes thread modes. ResponseWrapper and UpgradePlaceholder run on the
            // main thread, while MediaContextHolder, the network FlagHolder and
            // PersonalUpdateEvent run on the posting thread. Moving a handler between these groups
            // means changing its ThreadMode argument here.
            Class<?> subscriberClass = MainActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", MediaContextHolder.class),
                    new SubscriberMethodInfo("onEvent", ResponseWrapper.class, ThreadMode.MAIN),
                    new SubscriberMethodInfo("onEvent", UpgradePlaceholder.class, ThreadMode.MAIN),
                    new SubscriberMethodInfo("onEvent", com.weltatix.jike.network.FlagHolder.class),
                    new SubscriberMethodInfo("onEvent", PersonalUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // GroupChatDetailActivity covers the member, carrier and holder chat types, a superset
            // of ChatMemberListFragment's two.
            Class<?> subscriberClass = GroupChatDetailActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationMember.class),
                    new SubscriberMethodInfo("onEvent", ConversationCarrier.class),
                    new SubscriberMethodInfo("onEvent", ConversationHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // StoryAddOrDeleteEvent reaches four listed classes: MeFragment, PersonalFragment,
            // this activity and PostsHeaderPresenter.
            Class<?> subscriberClass = StoryListActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", StoryAddOrDeleteEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // TopicAdapter is one of the five TopicEvent subscribers listed in this table.
            Class<?> subscriberClass = TopicAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TopicEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // CardIndex here is a different type from the CardIndexUtil that MediaCardActivity
            // takes on the main thread. This adapter's CardIndex handler uses the default posting
            // thread.
            Class<?> subscriberClass = MediaCardAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", MediaSession.class),
                    new SubscriberMethodInfo("onEvent", CardIndex.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // PrivateTopicIndicator is the only class in this table that receives OptionsExtra.
            Class<?> subscriberClass = PrivateTopicIndicator.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", OptionsExtra.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ToggleOptions and BooleanHolder come from the event.flag package and appear only in
            // this entry.
            Class<?> subscriberClass = MainTabPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ToggleOptions.class),
                    new SubscriberMethodInfo("onEvent", BooleanHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // UserActionBarPresenter lists only UserEvent.
            Class<?> subscriberClass = UserActionBarPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ExploreFragment lists only UserUpdateEvent.
            Class<?> subscriberClass = ExploreFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // PageUrl appears only here, while MessageEvent is shared with four other listed
            // classes.
            Class<?> subscriberClass = WebActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PageUrl.class),
                    new SubscriberMethodInfo("onEvent", MessageEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // CommentAdapter's four handlers include UsernameHolder, so it also reacts to the same
            // name updates as the feed and profile screens.
            Class<?> subscriberClass = CommentAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", CommentWithSender.class),
                    new SubscriberMethodInfo("onEvent", TileControllerHolder.class),
                    new SubscriberMethodInfo("onEvent", CommentWithFlag.class),
                    new SubscriberMethodInfo("onEvent", UsernameHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // CommentEventPresenter lists only CommentWithFlag, one of that event's four
            // subscribers in this table.
            Class<?> subscriberClass = CommentEventPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", CommentWithFlag.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // CreateAnswerActivity is the only class in this table that receives MarkerEvent.
            Class<?> subscriberClass = CreateAnswerActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", MarkerEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // The fully qualified TopicHolder is the same chat.message class already imported, so
            // this entry and TopicAllChatsDialog's both receive the same posted TopicHolder.
            Class<?> subscriberClass = MyTopicsFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
                    new SubscriberMethodInfo("onEvent", com.weltatix.jike.business.chat.message.TopicHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // This is the only entry whose handlers are named event instead of onEvent. The name
            // must match LoginHandler's declared methods exactly, or registration fails the
            // getDeclaredMethod lookup.
            Class<?> subscriberClass = LoginHandler.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("event", UserUpdateEvent.class),
                    new SubscriberMethodInfo("event", SsoCallbackHelper.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // MusicPortraitCardViewHolder is one of five MediaSession subscribers in this table,
            // alongside FeedAdapter, CommentEventHandler, MediaPluginFragment and
            // MediaCardAdapter.
            Class<?> subscriberClass = MusicPortraitCardViewHolder.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", MediaSession.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // AnswerEditAdapter is the only class in this table that receives TextAppendEvent.
            Class<?> subscriberClass = AnswerEditAdapter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TextAppendEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // JikeWebView lists only UserUpdateEvent.
            Class<?> subscriberClass = JikeWebView.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // Mirrors PersonalPageFragment's three handlers and adds the business.me FlagHolder,
            // written here by full path although it is the imported type.
            Class<?> subscriberClass = MePersonalPageFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PersonalFlag.class),
                    new SubscriberMethodInfo("onEvent", UpdateResponse.class),
                    new SubscriberMethodInfo("onEvent", OptionsMarker.class),
                    new SubscriberMethodInfo("onEvent", com.weltatix.jike.business.me.FlagHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // SearchPlaceholderWrapper is distinct from the SearchPlaceholderHolder that
            // HomeFragment receives.
            Class<?> subscriberClass = SearchHeaderPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", SearchPlaceholderWrapper.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // AnswerDetailActivity's three event types are all also listed for FeedAdapter.
            Class<?> subscriberClass = AnswerDetailActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", AnswerSenderEvent.class),
                    new SubscriberMethodInfo("onEvent", MessageEvent.class),
                    new SubscriberMethodInfo("onEvent", FeedMessageHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // GroupChatCoverActivity lists only UserUpdateEvent.
            Class<?> subscriberClass = GroupChatCoverActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // BaseLoginActivity lists only UserUpdateEvent.
            Class<?> subscriberClass = BaseLoginActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // TopicHeader is one of the five TopicEvent subscribers listed in this table.
            Class<?> subscriberClass = TopicHeader.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", TopicEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // PostsHeaderPresenter's four types are each shared with the profile screens.
            Class<?> subscriberClass = PostsHeaderPresenter.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", OptionsMarker.class),
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
                    new SubscriberMethodInfo("onEvent", UsernameHolder.class),
                    new SubscriberMethodInfo("onEvent", StoryAddOrDeleteEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ShareGroupChatCardActivity lists only ConversationHolder, one of that event's six
            // subscribers in this table.
            Class<?> subscriberClass = ShareGroupChatCardActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ConversationHolder.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // PageOptions appears as an event type only in this entry.
            Class<?> subscriberClass = PreLoginActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PageOptions.class),
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // RatioOverlayHolder is the only class in this table that receives ToggleFlagCopy.
            Class<?> subscriberClass = RatioOverlayHolder.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ToggleFlagCopy.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // This subscriber class is not imported, so it is named by its full package.
            Class<?> subscriberClass = com.weltatix.jike.business.personal.ui.PersonalPageFragment.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PersonalFlag.class),
                    new SubscriberMethodInfo("onEvent", UpdateResponse.class),
                    new SubscriberMethodInfo("onEvent", OptionsMarker.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // MainUserObserver lists only UserUpdateEvent.
            Class<?> subscriberClass = MainUserObserver.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", UserUpdateEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // QuestionDetailActivity shares ResponseEvent with PersonalUpdateFragment.
            Class<?> subscriberClass = QuestionDetailActivity.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", ResponseEvent.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // RefreshDataHandler is the only class in this table that receives PageState.
            Class<?> subscriberClass = RefreshDataHandler.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", PageState.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

        {
            // ShareHandler is the only class in this table that receives WebButton.
            Class<?> subscriberClass = ShareHandler.class;
            SubscriberMethodInfo[] methodInfos = {
                    new SubscriberMethodInfo("onEvent", WebButton.class),
            };
            putSubscriberInfo(new SimpleSubscriberInfo(subscriberClass, true, methodInfos));
        }

    }

    /**
     * The key is read back from the info object itself, so an entry can never be filed under a
     * class other than the one it describes. A second put for the same class would replace the
     * earlier entry, since HashMap keeps one value per key.
     */
    private static void putSubscriberInfo(SubscriberInfo subscriberInfo) {
        subscriberInfoMap.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * Called by EventBus for each class it examines during registration, both the registered class
     * and, as it walks the hierarchy, its superclasses.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // An exact-class lookup: no supertype or interface of subscriberClass is tried here.
        SubscriberInfo info = subscriberInfoMap.get(subscriberClass);
        // Both branches return what the lookup produced. A listed class gets its
        // SimpleSubscriberInfo, and an unlisted class, or a null argument, which HashMap permits
        // as a key, gets null.
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus this index has no entry. It then asks any other index it holds,
            // and after that scans the class by reflection.
            return null;
        }
    }
}
