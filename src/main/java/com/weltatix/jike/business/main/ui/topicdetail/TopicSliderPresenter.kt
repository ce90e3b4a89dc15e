/*
 * Runs the topic screen's slider. It binds the slide bar, the tab bar and the pager container from
 * laySlider with ButterKnife. On the first setTopic it builds a TopicDetailPresenter on that view;
 * later setTopic calls only pass the new topic to it. Three callbacks come from the host. The
 * page-change listener gets the selected tab, the fully-open checker decides whether the pager
 * container intercepts touches and becomes clickable, and the collapse callback runs on a click
 * there. The methods that forward to the detail presenter do nothing until the first setTopic.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.business.main.ui.topicdetail.widget.InterceptFrameLayout
import com.weltatix.jike.data.server.meta.topic.Topic
import io.belvinor.android.sdk.widget.slide.SlideBarLayout
import io.belvinor.jellow.R

/**
 * The slider of the topic screen: its tab bar and the pager of topic tabs, which
 * [TopicDetailPresenter] fills once the topic is known.
 */
class TopicSliderPresenter(private val laySlider: View, private val priors: String?, private val onLoadDone: () -> Unit) {

    @BindView(R.id.lay_slide_bar)
    lateinit var laySlideBar: SlideBarLayout
    @BindView(R.id.lay_tab)
    lateinit var layTab: View
    @BindView(R.id.lay_view_pager_container)
    lateinit var layViewPagerContainer: InterceptFrameLayout

    /**
     * Null until the first setTopic; only this class assigns it.
     */
    var detailPresenter: TopicDetailPresenter? = null
        private set

    /**
     * All three start as no-ops. Until a checker is set, the slider is never reported as fully
     * open, so the container neither intercepts touches nor takes clicks.
     */
    private var onPageChanged: (Int) -> Unit = {}
    private var fullyOpenChecker: () -> Boolean = { false }
    private var onSliderCollapsed: () -> Unit = {}

    init {
        // Must run before the lateinit views below are used. It throws when laySlider lacks one of
        // the bound ids.
        ButterKnife.bind(this, laySlider)
        // While the slider is pulled fully open the pages take no touches; a tap on them brings
        // the slider back.
        layViewPagerContainer.setInterceptFunc { fullyOpenChecker() }
        layViewPagerContainer.setOnClickListener { onSliderCollapsed() }
        // setOnClickListener makes a view clickable, so clickable is turned off after it. The
        // container starts out taking no clicks.
        layViewPagerContainer.isClickable = false
    }

    fun setOnPageChangedListener(listener: (Int) -> Unit) {
        onPageChanged = listener
    }

    fun setFullyOpenChecker(checker: () -> Boolean) {
        fullyOpenChecker = checker
    }

    fun setOnSliderCollapsed(listener: () -> Unit) {
        onSliderCollapsed = listener
    }

    fun onSlideOffset() {
        // Called as the slider moves, so the container takes clicks only while the checker reports
        // fully open.
        layViewPagerContainer.isClickable = fullyOpenChecker()
    }

    /**
     * The pager is built for the first topic; later loads of the same topic only hand the new
     * data to the presenter.
     */
    fun setTopic(topic: Topic) {
        // Later topics only replace the presenter's topic. priors, onLoadDone and the pager from
        // the first call stay in use.
        detailPresenter?.let {
            it.topic = topic
            return
        }
        // The cast throws ClassCastException when laySlider's context is not a FragmentActivity
        // itself, for example a ContextWrapper around one.
        val activity = laySlider.context as FragmentActivity
        detailPresenter = TopicDetailPresenter(activity, topic, priors, onLoadDone).apply {
            bindView(laySlider, activity.supportFragmentManager)
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    onPageChanged(position)
                }
            })
            // The page listener fires only on later changes, so the starting page is reported once
            // here.
            onPageChanged(viewPager.currentItem)
        }
    }

    fun resetCurrent() {
        detailPresenter?.resetCurrentCallback()
    }

    fun collapseAll() {
        detailPresenter?.collapseAllStories()
    }

    /**
     * Reloads the current page; its load-done callback then reports the refresh finished.
     */
    fun reset() {
        // Does nothing before the first setTopic, so no load-done callback follows then.
        detailPresenter?.setupListeners()
    }
}
