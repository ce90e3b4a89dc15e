/*
 * Builds and drives the result list for one search tab: it picks a paging list view and a matching
 * adapter from the tab in searchOption, then feeds each query into that list. A caller is expected
 * to call createResultView first, which stores the list in resultView, and then setupResultView,
 * search, hideResultView and createEmptyView, which all work on that stored list. Each inner
 * loader turns a page request into an API call built by buildOption and tags the returned items
 * with the current query and timestamp. On the first page it calls bindResultView, which scrolls
 * to the top and queues a SearchRecord; the record is saved to the local database when the
 * keyboard hides or at once when the option is hidden.
 */
package com.weltatix.jike.business.search.ui

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.collect.FeedCardAdapter
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.core.viewholder.topic.SimpleTopicViewHolder
import com.weltatix.jike.business.core.viewholder.topic.TopicViewHolder
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.main.ui.mytopics.MyTopicViewHolder
import com.weltatix.jike.business.main.ui.topicdetail.TopicDetailAdapter
import com.weltatix.jike.business.scroll.SearchResultTracker
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.model.SearchParam.SearchTab
import com.weltatix.jike.business.search.model.SearchRecord
import com.weltatix.jike.business.search.ui.startpage.mention.GroupChatUserAdapter
import com.weltatix.jike.business.search.ui.startpage.mention.MentionUserViewHolder
import com.weltatix.jike.business.search.ui.startpage.posttopic.SearchPostTopicViewHolder
import com.weltatix.jike.business.user.ui.UserListAdapter
import com.weltatix.jike.business.user.ui.UserViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.client.ability.event.EventPropertyHolder
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.OriginalPostListResponse
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.data.server.response.message.MessageListResponse
import com.weltatix.jike.data.server.response.topic.TopicListResponse
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.global.ImageUrlBuilder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.model.api.SearchApi
import com.weltatix.jike.model.room.RgAppDatabase
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.view.widget.LinearLayoutManagerWithSmoothScroller
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import androidx.core.view.setVisible

/**
 * host supplies the Context/Activity used for inflation and navigation; searchOption is fixed for
 * the controller's lifetime and decides the tab, while the query changes per search.
 */
class SearchResultController(private val host: SearchHost, private val searchOption: SearchParam) {

    /**
     * Current query text; it is null until search is called and again after reset.
     */
    private var query: String? = null
    /**
     * Passed into every SearchParam built by buildOption, so it applies to all pages of the
     * current search.
     */
    private var includeHistory: Boolean = false

    /**
     * Set only by createResultView; methods that use it with ?. do nothing before that call.
     */
    private var resultView: LoadMoreRecyclerView<*>? = null
    /**
     * Assigned only when the feedback footer is first inflated, so bindResultView toggles it only
     * on tabs whose adapter uses that footer.
     */
    private var guoguoView: ImageView? = null

    /**
     * History entry waiting to be saved; a newer first-page bind replaces it, and
     * releasePendingRecord clears it once it is saved.
     */
    private var pendingRecord: SearchRecord? = null

    /**
     * Query text paired with the time it was set, in milliseconds as a string; it is attached to
     * result items and given to the tracker. For example, query "cat" set at 1700000000000 gives
     * ("cat", "1700000000000").
     */
    private var searchInfo: Pair<String, String>? = null

    /**
     * Sent as the keyword by the topic loader; reset puts it back to "all".
     */
    private var filterKey = "all"

    /**
     * Inflated once and then reused, so every footer holder wraps the same View, and its click
     * subscription is made only once.
     */
    private val footerLazy = lazy {
        (LayoutInflater.from(host.getSearchContainer()).inflate(R.layout.layout_feedback, resultView, false)).apply {
            RxView.clicks(this).subscribe {

                // The track uses searchOption.keyword, which comes from the construction-time
                // option and not from the live query. resultView!! assumes createResultView has
                // already run.
                val pageTrack = PageTrack.FACTORY.createWithSid("feed_back_entry", ServiceHub.statService.getViewName(resultView!!))
                        .addParam("search_query" to searchOption.keyword)
                ServiceHub.statService.trackClickArgs(pageTrack)

                Navigator.openSearchResultFeedback(host.getSearchContainer())
            }
            // Hides the footer for the USER tab and shows it on every other tab.
            visibility = if (searchOption.tab == SearchTab.USER) View.GONE else View.VISIBLE
            // The image inside the footer that bindResultView shows or hides.
            guoguoView = findViewById<ImageView>(R.id.iv_feedback_img)
        }
    }

    /**
     * Casts the host container to Activity, so it fails if the container is not an Activity; each
     * call also registers another keyboard listener, so calling it more than once adds more
     * listeners.
     */
    fun setupResultView() {
        resultView?.apply {
            // With clipToPadding off and extra bottom padding, the last rows can scroll up past
            // the bottom edge instead of being cut off by it.
            clipToPadding = false
            setPadding(paddingLeft,
                    paddingTop,
                    paddingRight,
                    ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_padding))
            // 键盘收起时保存待写入的搜索记录
            KeyboardObserver(host.getSearchContainer() as Activity).addKeyboardToggleListener { visible, _ ->
                if (!visible) {
                    // A record is saved only if it has a keyword; otherwise it stays pending.
                    releasePendingRecord()
                }
            }
        }
    }

    /**
     * Each tab maps to one loader; paired tabs such as TOPIC and TOPIC_DISCOVER share a loader,
     * and that loader reads searchOption.tab to tell them apart. A tab with no mapping throws
     * here, while createAdapter returns null for it.
     */
    fun createResultView(): LoadMoreRecyclerView<*> {
        val result = when (searchOption.tab) {
            SearchParam.SearchTab.INTEGRATED -> IntegratedSearchLoader(host.getSearchContainer())
            SearchParam.SearchTab.TOPIC, SearchParam.SearchTab.TOPIC_DISCOVER -> TopicSearchLoader(host.getSearchContainer())
            SearchParam.SearchTab.TOPIC_MESSAGE -> MessageSearchLoader(host.getSearchContainer())
            SearchParam.SearchTab.USER, SearchParam.SearchTab.FIND_USER -> UserSearchLoader(host.getSearchContainer())
            SearchParam.SearchTab.INTERACT -> InteractTopicLoader(host.getSearchContainer())
            SearchParam.SearchTab.COLLECTION -> CollectionSearchLoader(host.getSearchContainer())
            SearchParam.SearchTab.MENTION -> MentionUserLoader(host.getSearchContainer())
            SearchParam.SearchTab.CHAT -> ChatSearchLoader(host.getSearchContainer())
            SearchParam.SearchTab.GROUP_CHAT_MENTION -> GroupChatMentionLoader(host.getSearchContainer())
            SearchParam.SearchTab.USER_POSTS -> UserPostsLoader(host.getSearchContainer())
            else -> throw IllegalArgumentException("UnSupport type ${searchOption.tab?.label}")
        }
        resultView = result
        // The integrated tab gets no SearchResultTracker; every other tab attaches one to the
        // list.
        if (searchOption.tab != SearchParam.SearchTab.INTEGRATED) {
            SearchResultTracker(result) {
                // Infix to binds tighter than ?:, so the fallback is the whole pair ("" to now);
                // this case only arises before any query has been set.
                searchInfo ?: "" to System.currentTimeMillis().toString()
            }
        }
        return result
    }

    /**
     * Adapter choice must match the loader chosen in createResultView for the same tab, because
     * the item types differ (TypeNeo, Topic, User, Message, OriginalPost).
     */
    fun createAdapter(): BaseListAdapter<*, *>? {
        return when (searchOption.tab) {
            // The binder is registered with the query as it is when the adapter is created, which
            // is an empty string if search has not run yet.
            SearchParam.SearchTab.INTEGRATED -> IntegratedFeedAdapter().apply { registerIntegratedBinder(query ?: "") }
            SearchParam.SearchTab.TOPIC, SearchParam.SearchTab.TOPIC_DISCOVER -> {
                // 话题列表底部使用反馈入口视图
                if (searchOption.myOnly) MyTopicAdapter(R.layout.list_item_my_topic).apply {
                    // The lambda may run more than once, but each TopicViewHolder wraps the single
                    // lazily inflated footer View.
                    setFooter {
                        TopicViewHolder(this@SearchResultController.getFooterView(), this)
                    }
                } else SimpleTopicAdapter(R.layout.list_item_simple_topic).apply {
                    setFooter {
                        TopicViewHolder(this@SearchResultController.getFooterView(), this)
                    }
                }
            }
            // USER and FIND_USER share one adapter, just as they share UserSearchLoader.
            SearchParam.SearchTab.USER, SearchParam.SearchTab.FIND_USER -> UserAdapter(R.layout.list_item_user)
            SearchParam.SearchTab.INTERACT -> SearchPostTopicAdapter(SearchPostTopicViewHolder::class.java)
            SearchParam.SearchTab.COLLECTION -> CollectionFeedAdapter()
            SearchParam.SearchTab.MENTION -> MentionUserAdapter(R.layout.list_item_user)
            SearchParam.SearchTab.TOPIC_MESSAGE -> TopicMessageFeedAdapter()
            SearchParam.SearchTab.CHAT -> ChatFeedAdapter().apply { registerChatBinder() }
            // The false argument is passed straight to GroupChatUserAdapter.
            SearchParam.SearchTab.GROUP_CHAT_MENTION -> GroupChatUserAdapter(false)
            SearchParam.SearchTab.USER_POSTS -> UserPostsFeedAdapter().apply { registerUserPostsBinder() }
            else -> null
        }
    }

    /**
     * setQuery runs before refresh so that buildOption and attachSearchInfo inside the new
     * requests already see the new query and timestamp.
     */
    fun search(query: String, includeHistory: Boolean) {
        setQuery(query)
        this.includeHistory = includeHistory
        // Does nothing if createResultView has not been called.
        resultView?.let {
            it.setVisible(true)
            it.refresh()
        }
    }

    fun hideResultView() {
        resultView?.let {
            it.setVisible(false)
            // Clears the adapter's items, so the next search starts from an empty list.
            it.adapter.reset()
        }
    }

    /**
     * Leaves searchInfo as ("", now) rather than null, so later attachSearchInfo calls still tag
     * items, with an empty query.
     */
    fun reset() {
        setQuery(null)
        filterKey = "all"
    }

    /**
     * The first call inflates the footer and wires its click handler.
     */
    private fun getFooterView(): View = footerLazy.value

    private fun setQuery(query: String?) {
        this.query = query
        // Every call, including setQuery(null), stamps a new time, so two searches for the same
        // text get different search_time values.
        searchInfo = Pair((query ?: ""), System.currentTimeMillis().toString())
    }

    /**
     * Combines the live query and includeHistory with myOnly and customTitle from the fixed
     * searchOption; keyword defaults to "" unless a caller passes one, as the topic loader does
     * with filterKey.
     */
    private fun buildOption(tab: SearchParam.SearchTab, keyword: String = ""): SearchParam {
        return SearchParam.createBuilder(tab)
                .query(query)
                .myOnly(searchOption.myOnly)
                .includeHistory(includeHistory)
                .keyword(keyword)
                .customTitle(searchOption.customTitle)
                .build()
    }

    /**
     * Items are changed in place and not copied; with searchInfo null the list is left as it is.
     */
    private fun <T> attachSearchInfo(list: List<T>) {
        searchInfo?.let {
            for (item in list) {
                // An item can be both an EventPropertyHolder and a Message, and in that case both
                // tagging steps apply to it.
                if (item is EventPropertyHolder) {
                    item.putEventProperty("search_query", it.first)
                    item.putEventProperty("search_time", it.second)
                }
                if (item is Message) {
                    item.addReadExtraParam(mapOf("search_query" to it.first))
                }
            }
        }
    }

    /**
     * Night mode is applied only on the first-page request, and only when the container is a
     * SearchActivity; on load-more pages and other containers nothing happens.
     */
    private fun updateSearchBar(isInit: Boolean) {
        val container = host.getSearchContainer()
        if (isInit && container is SearchActivity) {
            container.applyNightMode()
        }
    }

    /**
     * Called only for the first page of each search, so it runs once per refresh and not on
     * load-more pages.
     */
    private fun bindResultView(loadMoreRecycler: LoadMoreRecyclerView<*>, option: SearchParam) {
        loadMoreRecycler.scrollToPosition(0)
        // The image appears only when the query is exactly "果果" and the tab is TOPIC;
        // TOPIC_DISCOVER and any other text hide it.
        guoguoView?.let {
            if ("果果" == query && searchOption.tab == SearchParam.SearchTab.TOPIC) {
                it.visibility = View.VISIBLE
                RgGlideRequests.with(it)
                        .load(ImageUrlBuilder.buildImageUrl("search_guoguo_result", "gif"))
                        .into(it)
            } else {
                it.visibility = View.GONE
            }
        }
        // Replaces any record still pending from the previous search without saving it.
        pendingRecord = SearchRecord(option)
        // Hidden options skip the wait for the keyboard and save right away.
        if (option.hidden) {
            releasePendingRecord()
        }
    }

    /**
     * Public so the host can save the record itself; the save Single is subscribed without a
     * result or error handler.
     */
    fun releasePendingRecord() {
        // A record without a keyword is kept and not cleared, so a later call can still check it.
        pendingRecord?.takeIf { it.hasKeyword() }?.let {
            RgAppDatabase.obtainDatabase().getSearchHelper().saveHistory(it).subscribe()
            pendingRecord = null
        }
    }

    /**
     * Called from doOnTerminate, so it runs after every page request ends, whether it completes or
     * fails, load-more pages included.
     */
    private fun hideSearchBar() {
        val container = host.getSearchContainer()
        if (container is SearchActivity) {
            container.collapseActionBar()
        }
    }

    /**
     * Hosts that do not implement PageNameProvider send an empty page name.
     */
    private fun getCurrentPageName() = (host as? PageNameProvider)?.currentPageName ?: ""

    private fun getSourcePageName() = (host as? PageNameProvider)?.sourcePageName ?: ""

    /**
     * The feedback link is decorated and made clickable only when takeIfVisible returns it, which
     * depends on the tab not being in the list below.
     */
    fun createEmptyView(container: ViewGroup): View {
        val emptyView = LayoutInflater.from(host.getSearchContainer()).inflate(R.layout.layout_no_result, container, false)

        val tabs = listOf(SearchParam.SearchTab.USER, SearchParam.SearchTab.CHAT, SearchParam.SearchTab.MENTION, SearchParam.SearchTab.GROUP_CHAT_MENTION)
        // 用户、聊天、提及类搜索不显示「反馈入口」
        emptyView.findViewById<TextView>(R.id.tv_feedback)
                .takeIfVisible { searchOption.tab !in tabs }?.apply {
                    // Gives the link the yellow rounded fill.
                    ViewDecorator.newCornerFill(R.color.jike_yellow).applyTo(this)
                    clicks().subscribe {

                        // Same tracking and navigation as the footer click; it also needs
                        // resultView to have been created.
                        val pageTrack = PageTrack.FACTORY.createWithSid("feed_back_entry", ServiceHub.statService.getViewName
                        (resultView!!))
                                .addParam("search_query" to searchOption.keyword)
                        ServiceHub.statService.trackClickArgs(pageTrack)

                        Navigator.openSearchResultFeedback(host.getSearchContainer())
                    }
                }

        return emptyView
    }

    /**
     * All search tabs go through the integrated endpoint on this page, with SearchParam built for
     * the INTEGRATED tab.
     */
    inner class IntegratedSearchLoader(context: Context) : SearchListView<TypeNeo, TypeNeoListResponse>(context) {
        /**
         * loadMoreKey is null for the first page; later pages pass the key through to the API
         * unchanged.
         */
        override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
            val option = buildOption(SearchParam.SearchTab.INTEGRATED)
            // The null key marks the first page, which is the only time updateSearchBar does any
            // work.
            updateSearchBar(loadMoreKey == null)
            return SearchApi.searchIntegrated(option, getCurrentPageName(), loadMoreKey)
                    .doOnNext(IntegratedResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        /**
         * value holds the page key that was requested, and option holds the SearchParam built for
         * that request, so the bound record matches what was actually sent.
         */
        inner class IntegratedResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<TypeNeoListResponse> {
            override fun accept(t: TypeNeoListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: TypeNeoListResponse) {
                attachSearchInfo(response.data)
                // Only the first page rebinds the list and queues a history record; load-more
                // pages are only tagged.
                if (value == null) {
                    bindResultView(this@IntegratedSearchLoader, option)
                }
            }
        }

        /**
         * Every loader has its own copy of this action; all of them just call hideSearchBar.
         */
        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }
    }

    inner class TopicSearchLoader(context: Context) : SearchListView<Topic, TopicListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<TopicListResponse> {
            // Uses searchOption.tab, so TOPIC and TOPIC_DISCOVER each send their own tab, and
            // filterKey is sent as the keyword.
            val option = buildOption(searchOption.tab, filterKey)
            updateSearchBar(loadMoreKey == null)
            return SearchApi.searchTopics(option, getCurrentPageName(), loadMoreKey)
                    .doOnNext(TopicResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        inner class TopicResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<TopicListResponse> {
            override fun accept(t: TopicListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: TopicListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@TopicSearchLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }

        /**
         * Read on each access, unlike GroupChatMentionLoader, which reads it once.
         */
        override val errorMarginTop get() = ResUtil.getDimensionPixelSize(R.dimen.search_result_error_margin_top)
    }

    /**
     * createResultView uses this loader only for TOPIC_MESSAGE, so the flag sent to searchMessages
     * is true there.
     */
    inner class MessageSearchLoader(context: Context) : SearchListView<Message, MessageListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<MessageListResponse> {
            val option = buildOption(searchOption.tab)
            updateSearchBar(loadMoreKey == null)
            // Unlike most loaders, this one also sends the source page name.
            return SearchApi.searchMessages(option, getCurrentPageName(), getSourcePageName(), loadMoreKey, searchOption.tab == SearchParam.SearchTab.TOPIC_MESSAGE).doOnNext(MessageResponseConsumer(loadMoreKey, option)).doOnTerminate(HideProgressAction())
        }

        inner class MessageResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<MessageListResponse> {
            override fun accept(t: MessageListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: MessageListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@MessageSearchLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }

        /**
         * Passes the negated message divider height to the layout manager.
         */
        override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManagerWithSmoothScroller(context, -ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height))

        override val errorMarginTop get() = ResUtil.getDimensionPixelSize(R.dimen.search_result_error_margin_top)
    }

    /**
     * Shared by USER and FIND_USER; buildOption gets searchOption.tab, so each of them sends its
     * own tab.
     */
    inner class UserSearchLoader(context: Context) : SearchListView<User, UserListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<UserListResponse> {
            val option = buildOption(searchOption.tab)
            updateSearchBar(loadMoreKey == null)
            return SearchApi.searchUsers(option, getCurrentPageName(), loadMoreKey)
                    .doOnNext(UserResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        inner class UserResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<UserListResponse> {
            override fun accept(t: UserListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: UserListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@UserSearchLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }

        override val errorMarginTop get() = ResUtil.getDimensionPixelSize(R.dimen.search_result_error_margin_top)
    }

    inner class InteractTopicLoader(context: Context) : SearchListView<Topic, TopicListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<TopicListResponse> {
            val option = buildOption(searchOption.tab)
            updateSearchBar(loadMoreKey == null)
            // Uses the topics-with-user-post endpoint, but otherwise follows the same first-page
            // bind and tagging flow as the topic loader.
            return SearchApi.searchTopicsWithUserPost(option, getCurrentPageName(), loadMoreKey)
                    .doOnNext(TopicResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        inner class TopicResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<TopicListResponse> {
            override fun accept(t: TopicListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: TopicListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@InteractTopicLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }
    }

    /**
     * Searches collections with SearchParam built for the COLLECTION tab.
     */
    inner class CollectionSearchLoader(context: Context) : SearchListView<TypeNeo, TypeNeoListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
            val option = buildOption(SearchParam.SearchTab.COLLECTION)
            updateSearchBar(loadMoreKey == null)
            return SearchApi.searchCollections(option, getCurrentPageName(), loadMoreKey)
                    .doOnNext(TypeNeoResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        inner class TypeNeoResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<TypeNeoListResponse> {
            override fun accept(t: TypeNeoListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: TypeNeoListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@CollectionSearchLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }
    }

    /**
     * The option is built for the MENTION tab whatever the tab in searchOption is.
     */
    inner class MentionUserLoader(context: Context) : SearchListView<User, UserListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<UserListResponse> {
            val option = buildOption(SearchParam.SearchTab.MENTION)
            updateSearchBar(loadMoreKey == null)
            return SearchApi.searchMentionUsers(option, getCurrentPageName(), loadMoreKey)
                    .doOnNext(UserResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        inner class UserResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<UserListResponse> {
            override fun accept(t: UserListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: UserListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@MentionUserLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }

        override val errorMarginTop get() = ResUtil.getDimensionPixelSize(R.dimen.search_result_error_margin_top)
    }

    /**
     * The CHAT tab searches contacts and gets TypeNeo items back.
     */
    inner class ChatSearchLoader(context: Context) : SearchListView<TypeNeo, TypeNeoListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
            val option = buildOption(SearchParam.SearchTab.CHAT)
            updateSearchBar(loadMoreKey == null)
            return SearchApi.searchContacts(option, getCurrentPageName(), loadMoreKey)
                    .doOnNext(TypeNeoResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        inner class TypeNeoResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<TypeNeoListResponse> {
            override fun accept(t: TypeNeoListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: TypeNeoListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@ChatSearchLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }

        override val errorMarginTop get() = ResUtil.getDimensionPixelSize(R.dimen.search_result_error_margin_top)
    }

    /**
     * Searches members of one group chat through ConversationApi instead of SearchApi, so no page
     * names are sent.
     */
    inner class GroupChatMentionLoader(context: Context) : SearchListView<User, UserListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<out UserListResponse> {
            val option = buildOption(SearchParam.SearchTab.GROUP_CHAT_MENTION)
            // Fails with an exception if searchOption.extras has no "chat_conversation"
            // Parcelable.
            val conversation = searchOption.extras.getParcelable<Conversation>("chat_conversation")!!
            updateSearchBar(loadMoreKey == null)
            // The keyword comes from the SearchParam built just above; the query text is not
            // passed here.
            return ConversationApi.searchGroupChatMembers(conversation.id, option.keyword, loadMoreKey)
                    .doOnNext(UserResponseConsumer(loadMoreKey, option))
                    .doOnTerminate(HideProgressAction())
        }

        inner class UserResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<UserListResponse> {
            override fun accept(t: UserListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: UserListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@GroupChatMentionLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }

        /**
         * Unlike the other loaders, this value is read once when the loader is built and does not
         * change afterwards.
         */
        override val errorMarginTop = ResUtil.getDimensionPixelSize(R.dimen.search_result_error_margin_top)

    }

    /**
     * Loads OriginalPost items for the USER_POSTS tab and, like the message loader, sends both
     * page names.
     */
    inner class UserPostsLoader(context: Context) : SearchListView<OriginalPost, OriginalPostListResponse>(context) {
        override fun requestPage(loadMoreKey: Any?): Observable<OriginalPostListResponse> {
            val option = buildOption(searchOption.tab)
            updateSearchBar(loadMoreKey == null)
            // Load-more pages pass loadMoreKey through unchanged, and only the first page, where
            // the key is null, calls bindResultView.
            return SearchApi.searchOriginalPosts(option, getCurrentPageName(), getSourcePageName(), loadMoreKey).doOnNext(UserPostsResponseConsumer(loadMoreKey, option)).doOnTerminate(HideProgressAction())
        }

        inner class UserPostsResponseConsumer(private val value: Any?, private val option: SearchParam) : Consumer<OriginalPostListResponse> {
            override fun accept(t: OriginalPostListResponse) {
                handleResponse(t)
            }

            fun handleResponse(response: OriginalPostListResponse) {
                attachSearchInfo(response.data)
                if (value == null) {
                    bindResultView(this@UserPostsLoader, option)
                }
            }
        }

        inner class HideProgressAction : Action {
            override fun run() = hideSearchBar()
        }

        override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManagerWithSmoothScroller(context, -ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height))

        override val errorMarginTop get() = ResUtil.getDimensionPixelSize(R.dimen.search_result_error_margin_top)
    }

    /**
     * Placeholder rows and real rows use the same UserViewHolder built from itemLayout, and the
     * loading row is turned off.
     */
    class UserAdapter(layout: Int) : UserListAdapter(layout) {
        override fun createPlaceholderHolder(parent: ViewGroup): UserViewHolder = UserViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this)
        /**
         * Delegates to createPlaceholderHolder so that both kinds of row inflate the same layout.
         */
        override fun createItemHolder(group: ViewGroup): UserViewHolder = createPlaceholderHolder(group)
        override fun isLoadingEnabled() = false
    }

    /**
     * Used when searchOption.myOnly is set, and shows topics with MyTopicViewHolder.
     */
    class MyTopicAdapter(layout: Int) : TopicAdapter(layout) {
        override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder = object : MyTopicViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this) {
            // Quitting a topic is turned off in search results.
            override fun canQuitTopic(): Boolean = false
        }
        override fun createItemHolder(group: ViewGroup): BaseTopicViewHolder = createPlaceholderHolder(group)
    }

    class SimpleTopicAdapter(layout: Int) : TopicAdapter(layout) {
        override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder = object : SimpleTopicViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this) {
            // Search results always show the verified badge on topic rows.
            override fun showsVerifiedBadge(): Boolean = true
        }

        override fun isLoadingEnabled(): Boolean = false

        override fun createItemHolder(group: ViewGroup): BaseTopicViewHolder = createPlaceholderHolder(group)
    }

    /**
     * This adapter has neither a footer nor a loading row.
     */
    class SearchPostTopicAdapter(holderClass: Class<*>) : BaseListAdapter<SearchPostTopicViewHolder, Topic>(holderClass) {
        override fun hasFooter(): Boolean = false
        override fun isLoadingEnabled(): Boolean = false
        /**
         * Inflates list_item_search_post_topic directly and passes this adapter to the holder.
         */
        protected fun createPlaceholderHolder(parent: ViewGroup): SearchPostTopicViewHolder = SearchPostTopicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_post_topic, parent, false), this)
        override fun createItemHolder(group: ViewGroup): SearchPostTopicViewHolder = createPlaceholderHolder(group)
    }

    /**
     * Collection results turn off both the loading row and the indexed list.
     */
    class CollectionFeedAdapter : FeedCardAdapter() {
        override fun isLoadingEnabled(): Boolean = false
        override fun useIndexedList() = false
    }

    class MentionUserAdapter(layout: Int) : UserListAdapter(layout) {
        protected fun createLoadingHolder(parent: ViewGroup): MentionUserViewHolder = MentionUserViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this)
        /**
         * Placeholder rows and real rows both end up as MentionUserViewHolder through
         * createLoadingHolder.
         */
        override fun createItemHolder(group: ViewGroup): UserViewHolder = createLoadingHolder(group)
        public override fun createPlaceholderHolder(parent: ViewGroup): UserViewHolder = createLoadingHolder(parent)
        override fun isLoadingEnabled(): Boolean = false
    }

    /**
     * Topic message results use the topic detail adapter without a loading row or an indexed list.
     */
    class TopicMessageFeedAdapter : TopicDetailAdapter() {
        override fun isLoadingEnabled(): Boolean = false
        override fun useIndexedList() = false
    }

    /**
     * The integrated, chat and user posts adapters all extend FeedAdapter with the same two
     * overrides, and each registers its own binder in createAdapter.
     */
    class IntegratedFeedAdapter : FeedAdapter() {
        override fun isLoadingEnabled(): Boolean = false
        override fun useIndexedList() = false
    }

    class ChatFeedAdapter : FeedAdapter() {
        override fun isLoadingEnabled(): Boolean = false
        override fun useIndexedList() = false
    }

    class UserPostsFeedAdapter : FeedAdapter() {
        override fun isLoadingEnabled(): Boolean = false
        override fun useIndexedList() = false
    }
}
