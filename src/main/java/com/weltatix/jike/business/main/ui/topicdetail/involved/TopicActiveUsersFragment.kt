/*
 * Shows a paged list of the users involved in one topic, loaded from TopicApi.listInvolvedUsers
 * using the id of the Topic parcelable from the launching intent. handleIntent must run before the
 * list view requests a page, because requestPage reads the lateinit topic. The adapter registers
 * three User binders, chosen per item by the index from TopicUserTypeLinker, and one Contributor
 * binder. The VIEW_TYPE constants 0, 1 and 2 line up with the order in which the guard, simple and
 * anonymous User binders are registered.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.RgViewHolder
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.core.scaffold.multitype.IndexProvider
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.topic.Contributor
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.adapter.EasyAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.util.ViewUtil
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable

class TopicActiveUsersFragment : RgListFragment<RefreshTarget<*>>() {

    private lateinit var topic: Topic

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // A missing "topic" extra makes getParcelableExtra return null, so the fragment fails
        // right away instead of failing later on an uninitialized lateinit.
        topic = intent.getParcelableExtra("topic") ?: throw IllegalArgumentException("Invalid topic")
    }

    override fun isPageTrackingEnabled(): Boolean = false

    override fun shouldAdjustPadding(): Boolean = false

    override fun isLoadOnVisible() = true

    override fun getPageName(): String {
        return "TOPIC_DETAIL_ACTIVE_USERS"
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return createListView()
    }

    override fun createRefreshLayout(): RefreshTarget<*> {
        return createPullRefreshLayout()
    }

    override fun createAdapter(): EasyAdapter {
        return createFeedAdapter()
    }

    protected fun createPullRefreshLayout() = PullRefreshLayout<TypeNeo>(rgActivity)

    protected open fun createListView(): LoadMoreListView<TypeNeo, TypeNeoListResponse> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(rgActivity) {
            /**
             * The cursor p goes to the API unchanged, so the API receives whatever page key the
             * list view supplies.
             */
            override fun requestPage(p: Any?): Observable<TypeNeoListResponse> {
                return TopicApi.listInvolvedUsers(topic.id, p)
            }
        }.apply {
            // Only the top padding becomes 8dp, and the other three sides keep their values.
            val vPad = context.dip(8)
            setPadding(paddingLeft, vPad, paddingRight, paddingBottom)
            // With clipToPadding off, items scroll through the top padding instead of being cut
            // off at its edge.
            clipToPadding = false
        }
    }

    protected open fun createFeedAdapter(): FeedAdapter {
        return TopicInvolvedAdapter().apply {
            @Suppress("UNCHECKED_CAST")
            val userLinker = TopicUserTypeLinker as IndexProvider<ClientItem>
            // This binder uses the same layout as the anonymous binder on the next lines but a
            // different view holder, and it hides dividers.
            registerWithIndex(User::class.java, TopicGuardUserCard(R.layout.list_item_topic_guard_user, ::TopicGuardUserViewHolder), userLinker)
            registerWithIndex(User::class.java, BaseCardBinder(R.layout.list_item_involved_user, ::SimpleInvolvedUserViewHolder), userLinker)
            registerWithIndex(User::class.java, BaseCardBinder(R.layout.list_item_topic_guard_user, ::TopicAnonymousUserViewHolder), userLinker)
            register(Contributor::class.java, BaseCardBinder(R.layout.list_item_topic_contributor, ::TopicContributorViewHolder))
        }
    }

    private class TopicGuardUserCard(layoutRes: Int, factory: (View, ItemList<*>) -> RgViewHolder<*>) : BaseCardBinder(layoutRes, factory) {
        override fun shouldHideDivider(vh: CompositeCardViewHolder, position: Int): Boolean {
            // The result does not depend on vh or position, so guard user cards never show a
            // divider.
            return true
        }
    }

    private object TopicUserTypeLinker : IndexProvider<User> {
        override fun index(position: Int, t: User): Int {
            // The position is passed through, but getItemType ignores it and uses only the user.
            return getItemType(position, t)
        }

        // Picks which of the User binders registered above renders the user
        fun getItemType(position: Int, user: User): Int {
            val type = user.viewType()
            // For example, "TOPIC_CREATOR" with isAnonymous true gives 2, and with isAnonymous
            // false gives 0. Any other value, such as a plain member type, gives 1.
            return when (type) {
                "TOPIC_ADMIN" -> TopicInvolvedAdapter.VIEW_TYPE_ADMIN_USER
                "TOPIC_CREATOR" -> if (user.isAnonymous) {
                    TopicInvolvedAdapter.VIEW_TYPE_ANONYMOUS_USER
                } else {
                    TopicInvolvedAdapter.VIEW_TYPE_ADMIN_USER
                }
                else -> TopicInvolvedAdapter.VIEW_TYPE_SIMPLE_USER
            }
        }
    }

    private class TopicInvolvedAdapter : FeedAdapter() {

        companion object {
            const val VIEW_TYPE_ADMIN_USER = 0
            const val VIEW_TYPE_SIMPLE_USER = 1
            const val VIEW_TYPE_ANONYMOUS_USER = 2
        }

        override fun useIndexedList(): Boolean {
            return false
        }

        override fun getEmptyView(container: ViewGroup): View? {
            // When the list has no items, this shows an empty view with a fixed message instead of
            // a blank list.
            return ViewUtil.createEmptyView(container, "暂无即友加入，或已加入的即友不愿公开")
        }
    }
}
