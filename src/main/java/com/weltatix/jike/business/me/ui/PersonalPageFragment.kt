/*
 * Shows one user's posts as a paged list, loading each page from PersonalUpdateApi with the
 * username taken from the fragment arguments, and has no refresh layout of its own. The fragment
 * is on the event bus from onCreate to onDestroy, and the events in between reload the list,
 * insert a newly published post, refresh night-mode colours or fade the list in and out. isSelf is
 * worked out once in handleIntent and decides both which empty view appears and whether the reload
 * and insert events do anything. A host that passes a callback to setScrollListener receives every
 * vertical scroll delta from the list.
 */
package com.weltatix.jike.business.me.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.feed.ui.PersonalUpdateFeedAdapter
import com.weltatix.jike.business.me.FlagHolder
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.business.personalupdate.nav.UpdateResponse
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.event.flag.OptionsMarker
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.model.api.PersonalUpdateApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

class MePersonalPageFragment : RgListFragment<RefreshTarget<*>>() {
    /**
     * Set in handleIntent from the "username" argument, or an empty string if it is missing;
     * requestPage reads it, so handleIntent has to run before the first page load or the lateinit
     * access throws.
     */
    private lateinit var username: String
    private var isSelf: Boolean = false
    private lateinit var statsCountView: View

    /**
     * Stays null until setScrollListener is called, and scroll deltas are dropped until then.
     */
    private var scrollListener: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun handleIntent(intent: Intent) {
        // isSelf is fixed here from the same username and is not recomputed later, so the empty
        // view and the event filters follow this first value.
        withArguments(ActionCallback { bundle ->
            username = bundle.getString("username") ?: ""
            isSelf = UserManager.getInstance().isCurrentUsername(username)
        })
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(rgActivity) {

            /**
             * loadKey is null only for the first page; the background turns white when that first
             * page comes back empty, so the empty view sits on white, while a non-empty first page
             * or any later page sets gray.
             */
            override fun requestPage(loadKey: Any?): Observable<TypeNeoListResponse> {
                return PersonalUpdateApi.getSingleUserUpdates(username, loadKey)
                        .doOnNext { response ->
                            setBackgroundColorRes(if (loadKey == null && response.data.isEmpty()) R.color.jike_background_white else R.color.jike_background_gray)
                        }

            }

            override val errorMarginTop: Int
                get() = ResUtil.getDimensionPixelSize(R.dimen.error_margin_top_with_header)

        }.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    scrollListener?.invoke(dy)
                }
            })
            // Only the top padding changes, to 5dp; with clipToPadding off, items scroll through
            // that gap instead of being cut at it.
            setPadding(paddingLeft, context.dip(5), paddingRight, paddingBottom)
            clipToPadding = false
            // Kept in the fragment's field so that scrollToTop and the FlagHolder fade reach this
            // same list.
            recyclerView = this
        }
    }

    override fun createRefreshLayout(): RefreshTarget<*>? {
        // Returning null leaves this page without its own pull-to-refresh layout.
        return null
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        // The adapter is also stored in the field because onEvent(UpdateResponse) inserts into it
        // directly.
        adapter = object : PersonalUpdateFeedAdapter(StyleType.PERSONAL_POST_ORIGINAL_POST) {
            override fun getEmptyView(parent: ViewGroup): View {
                // The owner's empty page and another user's empty page use different texts and
                // drawables.
                return if (isSelf) {
                    PlaceholderViews.createEmptyView(parent, "还没有动态哦，期待你的分享~", 30, R.drawable.placeholder_profile_startpost)
                } else {
                    PlaceholderViews.createEmptyView(parent, getString(R.string.empty_other_personal_page), 30, R.drawable.placeholder_no_activity)
                }
            }

            override fun isAppBarVisible() = true
        }
        return adapter
    }

    override fun shouldAdjustPadding(): Boolean {
        return false
    }

    fun setScrollListener(onScrollListener: (Int) -> Unit) {
        this.scrollListener = onScrollListener
    }

    @Subscribe
    fun onEvent(flag: PersonalFlag) {
        // Reloads only when the flag is true and the page belongs to the current user.
        if (flag.flag && isSelf) {
            loadIfVisible()
        }
    }

    @Subscribe
    fun onEvent(event: UpdateResponse) {
        // Only the owner's page receives new posts live; other users' pages ignore the event.
        if (isSelf) {

            // For items [BULLETIN, A, B] the new post lands at 1, giving [BULLETIN, new, A, B];
            // for an empty list or a first item of another type it goes to 0.
            val hasBulletin = if (adapter.items.isNotEmpty()) {
                val item = (adapter.getItem(0) as TypeNeo)
                "BULLETIN" == item.type
            } else false

            // a pinned bulletin keeps the first position, so the update goes right after it
            adapter.insertItem(if (hasBulletin) 1 else 0, event.item)
        }
    }

    @Subscribe
    fun onEvent(event: OptionsMarker) {
        // statsCountView is lateinit, so the check avoids an exception when the event arrives
        // before it has been set.
        if (::statsCountView.isInitialized) {
            NightHelper.refreshViewTree(statsCountView)
        }
    }

    @Subscribe
    fun onEvent(event: FlagHolder) {
        // An enabled FlagHolder fades the list in, and a disabled one fades it out.
        if (event.enabled) {
            ViewAnimUtils.fadeIn(recyclerView)
        } else {
            ViewAnimUtils.fadeOut(recyclerView)
        }
    }

    override fun scrollToTop(callback: PageSmoothScroller.ScrollCallback?) {
        // The scroll itself is not done here; the callback is handed to the recycler view, and
        // only while the fragment is added.
        if (isFragmentAdded) {
            recyclerView?.addSwitchCallback(callback)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the bus stops delivering to a destroyed
        // fragment.
        EventBusHelper.unregister(this)
    }

    override fun getPageName(): String {
        return "PERSONAL_PAGE"
    }
}
