/*
 * Shows one user's list of updates, loaded page by page from PersonalUpdateApi, with an optional
 * header line that sums up likes and featured posts. handleIntent reads the username and stats
 * from the arguments and sets isSelf. statsCount must be set before initView runs, or no header
 * view is built. The adapter's finishLoading adds that prebuilt view as the list header once items
 * exist and removes it when the list is empty. The fragment is registered on the event bus from
 * onCreate to onDestroy, and its handlers reload the list, insert a new update or recolor the
 * header.
 */
package com.weltatix.jike.business.personal.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.feed.ui.PersonalUpdateFeedAdapter
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.business.personalupdate.nav.UpdateResponse
import com.weltatix.jike.core.click.view.DaTextView
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.user.StatsCount
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.event.flag.OptionsMarker
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.model.api.PersonalUpdateApi
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import java.math.RoundingMode
import java.text.DecimalFormat

class PersonalPageFragment : RgListFragment<RefreshTarget<*>>() {

    /**
     * Falls back to an empty string when the argument is missing. Every page request and the
     * isSelf check use it.
     */
    private lateinit var username: String
    private var statsCount: StatsCount? = null
    private var isSelf: Boolean = false

    /**
     * Only assigned when statsCount is non-null, which is why the night-mode handler checks
     * isInitialized first.
     */
    private lateinit var statsCountView: View

    /**
     * With DOWN rounding set in addStatsView, one decimal is truncated, not rounded: 1999 / 1000 =
     * 1.999 gives "1.9k", and 2560000 / 1000000 = 2.56 gives "2.5m".
     */
    private val thousandFormat = DecimalFormat("#######.0'k'")
    private val millionFormat = DecimalFormat("####.0'm'")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusHelper.register(this)
    }

    override fun handleIntent(intent: Intent) {
        withArguments(ActionCallback { extras ->
            username = extras.getString("username") ?: ""
            statsCount = extras.getParcelable("stats_count")
            // isSelf picks the count format, the empty-view text, and whether the PersonalFlag and
            // UpdateResponse events do anything.
            isSelf = UserManager.instance().isCurrentUsername(username)
        })
    }

    override fun initView(view: View) {
        super.initView(view)
        addStatsView()
    }

    @SuppressLint("SetTextI18n")
    private fun addStatsView() {
        statsCount?.let { statsCount ->
            statsCountView = DaTextView(requireContext()).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(dip(15), dip(15), dip(15), dip(5))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimensionPixelSize(R.dimen.text_12).toFloat())

                // Set here before the text is built, because formatCount is only called from this
                // block.
                thousandFormat.roundingMode = RoundingMode.DOWN
                millionFormat.roundingMode = RoundingMode.DOWN

                // With no likes a fixed fallback phrase is used. The featured-post clause is added
                // only when that count is above zero. For example, liked 1500 on another user's
                // page shows "1.5k".
                text = (if (statsCount.liked > 0) {
                    "动态获得" + formatCount(statsCount.liked, isSelf) + "次赞"
                } else {
                    "还没有人赞过"
                }) + if (statsCount.highlightedPersonalUpdates > 0) {
                    "，获得" + formatCount(statsCount.highlightedPersonalUpdates, isSelf) + "次精选"
                } else {
                    ""
                }
                setBackgroundColorRes(R.color.jike_background_white)
                setTextColorRes(R.color.jike_text_light_gray)
            }
        }
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(requireContext()) {
            override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
                // the first page with no data keeps the white background
                return PersonalUpdateApi.getSingleUserUpdates(username, loadMoreKey)
                        .doOnNext { response ->
                            setBackgroundColorRes(if (loadMoreKey == null && response.data.isEmpty())
                                R.color.jike_background_white
                            else
                                R.color.jike_background_gray)
                        }
            }

            /**
             * Pushes the error view below the header area.
             */
            override val errorMarginTop: Int
                get() = ResUtil.getDimensionPixelSize(R.dimen.error_margin_top_with_header)
        }.apply {
            // Kept in the fragment so scrollToTop can reach it.
            recyclerView = this
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        return object : PersonalUpdateFeedAdapter(StyleType.PERSONAL_POST_ORIGINAL_POST) {
            override fun getEmptyView(container: ViewGroup): View {
                return if (isSelf) {
                    PlaceholderViews.createEmptyView(container, "还没有动态哦，期待你的分享~", 30, R.drawable.placeholder_profile_startpost)
                } else {
                    PlaceholderViews.createEmptyView(container, getString(R.string.empty_other_personal_page), 30, R.drawable.placeholder_no_activity)
                }
            }

            override fun finishLoading() {
                // Read before super.finishLoading, so the decision uses the load state from before
                // this call finished.
                val shouldAdd = !isLoadFinished

                super.finishLoading()

                statsCount?.let {
                    // An empty list drops the header so only the empty view shows. Otherwise the
                    // header is added only when loading had not finished before this call.
                    if (items.isEmpty()) {
                        if (hasHeader()) {
                            setHeader(null)
                        }
                    } else if (shouldAdd) {
                        setHeader {
                            // The same statsCountView instance is wrapped each time the header is
                            // set.
                            CompositeCardViewHolder(statsCountView, this)
                        }
                    }
                }
            }

            override fun isAppBarVisible(): Boolean {
                return true
            }
        }.apply {
            // Stored so the UpdateResponse handler can insert into it.
            adapter = this
        }
    }

    override fun shouldAdjustPadding(): Boolean {
        return false
    }

    override fun createRefreshLayout(): RefreshTarget<*>? {
        return null
    }

    override fun isPageTrackingEnabled(): Boolean {
        return false
    }

    override fun isLoadOnVisible(): Boolean {
        return true
    }

    override fun getPageName(): String = "PERSONAL_PAGE"

    @Subscribe
    fun onEvent(event: PersonalFlag) {
        // Reloads only on the user's own page, and only when the flag is true.
        if (event.flag && isSelf) {
            loadIfVisible()
        }
    }

    @Subscribe
    fun onEvent(event: UpdateResponse) {
        if (isSelf) {
            // a pinned bulletin stays first, the new update goes below it
            val insertPosition = if (!adapter.items.isEmpty() && (adapter.getItem(0) as TypeNeo).type == "BULLETIN") 1 else 0
            adapter.insertItem(insertPosition, event.item)
        }
    }

    @Subscribe
    fun onEvent(event: OptionsMarker) {
        // The header view exists only when stats were passed in the arguments.
        if (::statsCountView.isInitialized) {
            NightHelper.refreshViewTree(statsCountView)
        }
    }

    /**
     * Negative counts show "***". On the own page (sureBelowMillion = isSelf), counts below a
     * million are exact, e.g. 45678, and larger ones go to thousands, e.g. 1234567 gives
     * "1234.5k". Otherwise: below 1000 exact, below a million in thousands (1500 gives "1.5k"),
     * else in millions (3400000 gives "3.4m").
     */
    private fun formatCount(count: Int, sureBelowMillion: Boolean): String {
        if (count < 0) return "***"

        return if (sureBelowMillion) {
            return if (count < 1000000) {
                count.toString()
            } else {
                thousandFormat.format(count / 1000.0f)
            }
        } else if (count < 1000) {
            count.toString()
        } else if (count < 1000000) {
            thousandFormat.format(count / 1000.0f)
        } else {
            millionFormat.format(count / 1000000.0f)
        }
    }

    override fun scrollToTop(scrollCallback: PageSmoothScroller.ScrollCallback?) {
        // The callback is only handed to the list while the fragment is added. recyclerView may
        // still be null.
        if (isFragmentAdded) {
            recyclerView?.addSwitchCallback(scrollCallback)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate.
        EventBusHelper.unregister(this)
    }
}
