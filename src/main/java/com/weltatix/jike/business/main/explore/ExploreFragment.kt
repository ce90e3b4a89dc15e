/*
 * The explore tab fragment. initView sets the top margin, adds an error view that retries on
 * demand, then starts the first load. loadContent turns location params into a daily-card request
 * and drives the spinner, the fade animations and the error layout from the stream's callbacks. A
 * UserUpdateEvent triggers a full reload, but only while the fragment's view exists. isKeepAlive
 * collapses the pull layout if it is open.
 */
package com.weltatix.jike.business.main.explore

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import com.weltatix.jike.business.main.explore.widget.ExplorePullLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.DailyCardApi
import com.weltatix.jike.model.api.PostApi
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.widget.view.BallPulseView
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe
import java.util.TimeZone

class ExploreFragment : BaseFragment() {
    @BindView(R.id.lay_error)
    lateinit var layError: ViewGroup

    @BindView(R.id.ball_view)
    lateinit var ballView: BallPulseView

    @BindView(R.id.pull_layout)
    lateinit var pullLayout: ExplorePullLayout

    override fun getLayoutRes(): Int {
        return R.layout.fragment_explore
    }

    override fun initView(view: View) {
        // If fromFragment returns null, the content margin is simply not set.
        RgFragHubActivity.fromFragment(this)?.let {
            StatusBarUtils.setContentTopMargin(it.applyNightMode())
        }

        addErrorView()

        loadContent()
    }

    override fun getPageName(): String {
        return "TAB_DISCOVER"
    }

    override fun getSecondaryPageName(): String {
        return getString(R.string.tab_discover)
    }

    private fun addErrorView() {
        // The error view's callback calls loadContent, so every retry starts a brand-new request
        // and repeats the full hide, fade and spinner sequence.
        layError.addView(PlaceholderViews.createErrorView(layError) { loadContent() })
    }

    override fun loadContent() {
        PostApi.getLocationParams(false)
            .flatMap {
                // The timezone is always sent as the device's default zone ID, for example
                // "Europe/Berlin".
                val params = mutableMapOf(
                    "timezone" to TimeZone.getDefault().id
                )
                if (DisplayUtil.isBetaEnv) {
                    // In the beta environment, the date parameter is always added and takes
                    // whatever value is stored under debug_explore_date.
                    val date = ServiceHub.storeService.getOrDefault("debug_explore_date", "")
                    params["date"] = date
                }
                // An empty location map sends no location or coordsys parameters.
                if (it.isNotEmpty()) {
                    // The longitude comes first, then the latitude. For example, lng 116.4 and lat
                    // 39.9 give "116.4,39.9". coordsys falls back to an empty string when
                    // coordType is missing.
                    params["location"] = "${it["lng"]},${it["lat"]}"
                    params["coordsys"] = it["coordType"] ?: ""
                }
                DailyCardApi.fetchDailyCards(params)
            }
            .doOnSubscribe {
                layError.visibility = View.GONE
                ViewAnimUtils.fadeOut(pullLayout)
                ballView.start()
            }
            .doOnNext {
                pullLayout.setData(it)
                ViewAnimUtils.fadeIn(pullLayout)
            }
            .doOnError { layError.visibility = View.VISIBLE }
            .doFinally { ballView.stop() }
            .bindLifecycle(this)
            .subscribe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration lasts from onViewCreated to onDestroyView. That ensures onEvent, whose
        // reload touches the bound views, only runs while those views exist.
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(e: UserUpdateEvent) {
        loadContent()
    }

    override fun isKeepAlive(): Boolean {
        // Each query collapses an open pull layout as a side effect and returns whatever
        // collapseIfOpen reports.
        return pullLayout.collapseIfOpen()
    }
}
