/*
 * Shows a topic's intro and members pages as two swipeable tabs. checkIntent reads the topic or
 * its id, plus the tab to open first. setupContent adds a retry error view and calls load. load
 * obtains the topic, either from the intent or from TopicApi. It hides the pager and runs a
 * loading animation while waiting. On success it writes the topic back into the intent under
 * "topic" and binds InvolvedPagerPresenter, which builds the tabs, the fragments and a two-segment
 * indicator.
 */
package com.weltatix.jike.business.main.ui.topicdetail.involved

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.weltatix.jike.AppResources
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.ui.page.PageNameProvider
import com.weltatix.jike.ui.presenter.PagerFragmentPresenter
import com.weltatix.jike.widget.anim.SegmentDrawable
import com.weltatix.jike.widget.view.BallPulseView
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable

class TopicInvolvedActivity : ViewCacheActivity() {

    private lateinit var errorView: View
    private var topic: Topic? = null
    private var topicId: String? = null

    /**
     * Stays true unless the "tabName" extra is exactly "users"; a missing extra keeps the intro
     * tab.
     */
    private var showIntro: Boolean = true

    /**
     * List order fixes the tab positions (intro 0, members 1). getDefaultPosition and the
     * two-segment indicator both rely on these positions.
     */
    private val tabs = listOf(
            "介绍" to TopicIntroFragment::class.java,
            "成员" to TopicActiveUsersFragment::class.java
    )

    private val pagerPresenter = InvolvedPagerPresenter(this)

    override fun getParentPage(): PageNameProvider = currentTabFragment()
    override fun getLayoutResId(): Int = R.layout.activity_topic_involved

    /**
     * The !! throws if the presenter has no current fragment yet, for example before a successful
     * load has bound the pager; getParentPage inherits this.
     */
    protected fun currentTabFragment(): BaseFragment = pagerPresenter.getCurrentFragment()!!

    /**
     * Returns the view_pager view, which load hides while loading and shows again on success.
     */
    private fun applyNightMode(): View {
        return findViewById(AppResources.ViewIds.view_pager)
    }

    override fun checkIntent(intent: Intent): Boolean {
        showIntro = intent.getStringExtra("tabName") != "users"
        topic = Navigator.getTopicExtra(intent)
        topicId = Navigator.getIdExtra(intent)

        // The topic's id takes precedence over topicId; topicId is used when the topic or its id
        // is null. Example: no topic and topicId "" gives false, so the intent is rejected.
        return !(topic?.id() ?: topicId).isNullOrEmpty()
    }

    override fun setupContent() {
        super.setupContent()
        with(findViewById<FrameLayout>(AppResources.ViewIds.layContainer)) {
            // The error view's retry action is load itself, so a retry runs the full sequence
            // again.
            errorView = PlaceholderViews.createErrorView(this, this@TopicInvolvedActivity::load)
            addView(errorView)
        }
        load()
    }

    private fun load() {
        topicSource
                .doOnSubscribe {
                    errorView.visibility = View.GONE
                    applyNightMode().visibility = View.GONE
                    findViewById<BallPulseView>(AppResources.ViewIds.loadingView).start()
                }
                .doOnError {
                    errorView.visibility = View.VISIBLE
                }
                .doOnNext { intent.putExtra("topic", it) }
                .doFinally { findViewById<BallPulseView>(AppResources.ViewIds.loadingView).stop() }
                .bindLifecycle(this)
                .subscribe({
                    applyNightMode().visibility = View.VISIBLE
                    with(pagerPresenter) {
                        // Runs only after doOnNext has stored the topic in the intent, so the
                        // "topic" extra is already set when the pager is bound.
                        bindActivity(this@TopicInvolvedActivity, supportFragmentManager)
                    }
                }, {
                    // The error view is already shown in doOnError.
                })
    }

    /**
     * The getter is evaluated on every load. A topic from the intent is emitted directly;
     * otherwise it is fetched by id. Retries therefore refetch from the network only when no topic
     * was passed. Once checkIntent has accepted the intent, at least one of topic and topicId is
     * non-null.
     */
    private val topicSource
        get() = topic?.let { Observable.just(it) }
                ?: topicId?.let { TopicApi.getTopic(it) }
                ?: throw IllegalStateException("Should not be here.")

    inner class InvolvedPagerPresenter(context: Context) : PagerFragmentPresenter<BaseFragment>(context) {

        override fun setupTabs() {
            tabs.forEach {
                tabLayout.addTab(createTab(it.first))
            }
            setupIndicator()
        }

        override fun getDefaultPosition(): Int = if (showIntro) 0 else 1

        override fun onAdapterReady(adapter: FragmentTabAdapter<BaseFragment>) {
            // Fragments are created reflectively in tab order, so each class needs a public
            // no-argument constructor and each fragment is paired with its title.
            tabs.forEach { pair -> adapter.addFragment(pair.second.newInstance(), pair.first) }
            viewPager.adapter = adapter
        }

        private fun setupIndicator() {
            // The indicator has one 30dp segment per tab, which is why the first argument is 2,
            // matching the size of tabs.
            val segmentWidth = this@TopicInvolvedActivity.dip(30)
            val indicatorDrawable = SegmentDrawable(2, segmentWidth, this@TopicInvolvedActivity.color(R.color.jike_yellow))
            findViewById<View>(AppResources.ViewIds.indicator).background = indicatorDrawable

            viewPager.addOnPageChangeListener(IndicatorPageListener(indicatorDrawable))
            registerIndicator(indicatorDrawable)
        }

        inner class IndicatorPageListener(private val indicatorDrawable: SegmentDrawable) : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Progress is fractional while the user swipes: halfway from tab 0 to tab 1,
                // position 0 plus offset 0.5 gives 0.5.
                indicatorDrawable.setProgress(position + positionOffset)
            }

        }

    }

    companion object
}
