/*
 * Shows the personal-updates following feed as a pull-to-refresh list with load-more turned off.
 * Page requests go through the anonymous LoadMoreListView: a first page (null load key) also
 * fetches header story data, hides the app bar's new-update avatar and scrolls the header list
 * back. Each response is scanned so that messages inside a popular-updates section carry
 * readExtraParams. EventBus handlers, registered from onCreateView to onDestroyView, reload the
 * list or insert a new response near its top once loading has finished.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.feed.ui.AddictionGuard
import com.weltatix.jike.business.feed.ui.PersonalUpdateFeedAdapter
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.business.personalupdate.event.PersonalUpdateChangeEvent
import com.weltatix.jike.business.personalupdate.nav.UpdateResponse
import com.weltatix.jike.business.question.event.ResponseEvent
import com.weltatix.jike.business.scroll.PageViewDepthTracker
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.section.Section
import com.weltatix.jike.data.server.meta.section.SectionFooter
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.banner.BannerSection
import com.weltatix.jike.data.server.meta.type.container.SingleContainer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.ImageUrlBuilder
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.model.api.PersonalUpdateApi
import com.weltatix.jike.model.api.StoryApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LinearLayoutManagerWithSmoothScroller
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap

class PersonalUpdateFragment : RgListFragment<RefreshTarget<*>>() {

    companion object {

        // extra params attached to messages inside the popular updates section
        private val readExtraParams = HashMap<String, Any>()

        init {
            readExtraParams["personalUpdateSection"] = true
        }
    }

    private var appBarPresenter: PostsAppBarPresenter? = null
    private var headerPresenter: PostsHeaderPresenter? = null
    private var scrollListener: ((Int) -> Unit)? = null

    /**
     * Set by notifyDone and read by onPullFinished, so the tab animation plays only after a pull
     * that actually started a refresh.
     */
    private var refreshing = false
    /**
     * recordTap is called once for each first-page response, inside requestPage.
     */
    private val loadingHelper = AddictionGuard()

    override fun getPageName(): String
        = "NOTIFICATIONS_PERSONAL_UPDATE"

    override fun getLayoutRes(): Int
        = R.layout.fragment_posts

    override fun isPageTrackingEnabled(): Boolean
        = false

    override fun isLoadOnVisible(): Boolean
        = true

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    /**
     * The header presenter is created here and kept in a field so that requestPage and
     * onDestroyView can reach the same instance that backs the header view holder.
     */
    override fun createAdapter(): BaseListAdapter<*, *> {
        return PersonalUpdateAdapter().apply {
            val presenter = PostsHeaderPresenter(rgActivity)
            setHeader {
                CompositeCardViewHolder(presenter.headerView, this)
            }
            headerPresenter = presenter
        }
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(rgActivity) {
            override fun createLayoutManager(): RecyclerView.LayoutManager {
                return LinearLayoutManagerWithSmoothScroller(context, 0)
            }

            override fun fetchFallbackPage(page: Int): Observable<List<TypeNeo>> {
                // The page number is ignored, so every fallback reads the same cached list under
                // one key.
                return ServiceHub.cacheService.getList("home_following_personal_updates", TypeNeo::class.java)
            }

            override fun requestPage(loadKey: Any?): Observable<TypeNeoListResponse> {
                // The story request runs only for the first page and is subscribed separately with
                // an empty error handler. Its failure never reaches the returned observable.
                if (loadKey == null) {
                    StoryApi.listFollowingFeed().doOnNext { headerPresenter?.setStoryData(it) }.subscribe({}, {})
                }
                return PersonalUpdateApi.getFollowingUpdates(loadKey).doOnNext { response ->
                    if (loadKey == null) {
                        appBarPresenter?.hideNewUpdateAvatar()
                        loadingHelper.recordTap()
                        headerPresenter?.recyclerView?.scrollToPosition(0)
                    }
                    // The flag is local to each response: it turns on at a popular section header
                    // and off at its footer. For example, in [header(itemsCount 3), msg, msg,
                    // footer, msg] only the two middle messages get the params, with itemsCount 3.
                    // A section that is open at the end of one page does not carry over to the
                    // next.
                    var isPopularSection = false
                    for (typeNeo in response.data) {
                        if (typeNeo is SectionHeader && Section.isPopularUpdatesSection(typeNeo.sectionName)) {
                            isPopularSection = true
                            readExtraParams["itemsCount"] = typeNeo.itemsCount
                        } else if (typeNeo is SectionFooter && Section.isPopularUpdatesSection(typeNeo.sectionName)) {
                            isPopularSection = false
                        } else if (isPopularSection) {
                            // Only items wrapped in a SingleContainer whose item is a Message are
                            // tagged; anything else inside the section is skipped.
                            val item = (typeNeo as? SingleContainer<*>)?.item as? Message
                            item?.addReadExtraParam(readExtraParams)
                        }
                    }
                }
            }
        }.apply {
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            PageViewDepthTracker(this)
            // Each vertical scroll delta is forwarded to scrollListener when one is set.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    scrollListener?.invoke(dy)
                }
            })
        }
    }

    /**
     * True only when an adapter exists and reports that its load has finished; the event handlers
     * below do nothing before that.
     */
    private fun hasFeedAdapter(): Boolean {
        return adapter?.isLoadFinished ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered before the view is built and unregistered in onDestroyView, so event handlers
        // run only while a view exists.
        EventBusHelper.register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        headerPresenter?.detach()
        appBarPresenter?.unbindCreateListener()
    }

    override fun initView(root: View) {
        super.initView(root)
        // The app bar gets two callbacks. The first supplies the first item's id, which is null
        // when the adapter is not a PersonalUpdateFeedAdapter or is empty. The second starts a
        // refresh.
        appBarPresenter = PostsAppBarPresenter(root, {
            (adapter as? PersonalUpdateFeedAdapter)?.items?.firstOrNull()?.id()
        }, {
            dispatchRefresh(null)
        })
    }

    override fun createRefreshLayout(): RefreshTarget<*> {
        return buildRefreshLayout()
    }

    protected fun buildRefreshLayout(): PullRefreshLayout<*> {
        return object : PullRefreshLayout<ClientItem>(context) {
            /**
             * Besides tracking the state, a pull-down stat is reported only when a refresh begins.
             */
            override fun notifyDone(isRefreshing: Boolean) {
                refreshing = isRefreshing
                if (isRefreshing) {
                    ServiceHub.statService.report(PageTrack.FACTORY.create(currentPageName).addParam("type" to "pulldown"))
                }
            }

            override fun onPullFinished() {
                if (refreshing) {
                    appBarPresenter?.playTabAnimation()
                }
            }
        }
    }

    /**
     * The callback is not used here. When a list exists, this reloads through loadIfVisible and
     * reports a tool_bar stat.
     */
    override fun scrollToTop(callback: PageSmoothScroller.ScrollCallback?) {
        if (null != recyclerView) {
            loadIfVisible()
            val track = PageTrack.FACTORY.create(currentPageName)
                    .addParam("type" to "tool_bar")
            ServiceHub.statService.report(track)
        }
    }

    private fun addFooter(adapter: BaseListAdapter<CompositeCardViewHolder, *>) {
        // Guards against inflating and binding the footer view again on each onLoadFinished call.
        if (adapter.hasFooter()) {
            return
        }
        // The footer view is inflated against the list for its layout params but is not attached
        // to it; the adapter's footer holder wraps it.
        val root = LayoutInflater.from(rgActivity).inflate(R.layout.layout_personal_update_footer, recyclerView, false)

        RgGlideRequests.with(this).load(ImageUrlBuilder.buildImageUrl("illustration_activity_suggest_find_friends"))
                .into(root.findViewById<View>(R.id.iv_find_user_bg) as ImageView)

        adapter.setFooter {
            CompositeCardViewHolder(root, adapter)
        }
    }

    override fun getEmptyViewRes(): IntArray {
        return intArrayOf(R.drawable.placeholder_no_notification, R.string.empty_following_personal_update)
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Once loading has finished, a user update marks the list as not visible to the user.
        if (hasFeedAdapter()) {
            setListVisibleToUser(false)
        }
    }

    @Subscribe
    fun onEvent(event: PersonalUpdateChangeEvent) {
        if (hasFeedAdapter()) {
            // The reload runs after a 500 ms delay instead of immediately.
            postDelayed({ updateList(false, false) }, 500)
        }
    }

    @Subscribe
    fun onEvent(event: UpdateResponse) {
        // If the feed holds no messages, the response is handled as a change event, which means a
        // delayed reload instead of an insert.
        if (isFeedWithoutMessage) {
            onEvent(PersonalUpdateChangeEvent())
        } else {
            // This returns from the whole handler, dropping the event, while the adapter has not
            // finished loading.
            val directAdapter = adapter.takeIf { hasFeedAdapter() } ?: return
            directAdapter.items?.firstOrNull()?.let { firstItem ->
                val insertPosition = if (firstItem is BannerSection) 1 else 0
                val adapter = adapter
                adapter.insertItem(insertPosition, event.item)
                if (insertPosition == 0) {
                    // remove the entry right after the first item's span
                    val oldItem = adapter.getItemSpan(0) + 1
                    if (oldItem < adapter.itemCount) {
                        adapter.removeItemAt(oldItem)
                    }
                }
            }
        }
    }

    /**
     * False both when the adapter has messages and when it is missing or of another type, so only
     * a loaded-but-empty PersonalUpdateFeedAdapter triggers a reload.
     */
    private val isFeedWithoutMessage: Boolean
        get() {
            val directAdapter = adapter as? PersonalUpdateFeedAdapter
            return directAdapter != null && !directAdapter.hasMessage()
        }

    @Subscribe
    fun onEvent(event: ResponseEvent) {
        // Responses that UpdateResponse.from cannot convert (a null result) are ignored.
        UpdateResponse.from(event.response)?.let {
            onEvent(it)
        }
    }

    @Subscribe
    fun onEvent(event: PersonalFlag) {
        // Only a true flag reloads the list; false is ignored.
        if (event.flag) {
            updateList(false, false)
        }
    }

    override fun onUserVisibleChanged(visible: Boolean) {
        super.onUserVisibleChanged(visible)
        // Reloads on becoming visible only if the new-update avatar is showing and the list is
        // near its top.
        if (appBarPresenter?.isNewUpdateAvatarVisible() == true && visible && recyclerView.isNearTop) {
            loadIfVisible()
        }
    }

    /**
     * Inner so that onLoadFinished can call the fragment's addFooter. It keeps the header when
     * empty and turns off its own loading. After each load the footer is added when messages exist
     * and removed otherwise.
     */
    inner class PersonalUpdateAdapter : PersonalUpdateFeedAdapter() {

        override fun hideHeaderWhenEmpty(): Boolean {
            return false
        }

        override fun onLoadFinished() {
            if (hasMessage()) {
                addFooter(this)
            } else {
                setFooter(null)
            }
        }

        override fun isLoadingEnabled(): Boolean {
            return false
        }

        override fun getPageSize(): Int {
            return 0
        }
    }
}
