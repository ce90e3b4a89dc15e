/*
 * Sets up the two-tab pager for the topics screen: one fragment per tab, matching tab labels, and
 * a sliding indicator. Tab order must be the same in onAdapterReady and setupTabs, since the
 * activity selects the discover tab by index 1.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.content.Context
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.weltatix.jike.business.main.ui.mytopics.topicdiscover.TopicDiscoverFragment
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.ui.presenter.PagerFragmentPresenter
import com.weltatix.jike.widget.anim.SegmentDrawable
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import android.view.View

class MyTopicsPagerPresenter(context: Context, private val initialTab: Int) : PagerFragmentPresenter<BaseFragment>(context) {

    companion object {
        const val TAB_MY_TOPICS = "我的圈子"
        const val TAB_TOPIC_DISCOVER = "热门圈子"
    }

    @BindView(R.id.indicator)
    lateinit var indicator: View

    override fun onAdapterReady(adapter: FragmentTabAdapter<BaseFragment>) {
        adapter.addFragment(MyTopicsFragment(), TAB_MY_TOPICS)
        adapter.addFragment(TopicDiscoverFragment(), TAB_TOPIC_DISCOVER)
        viewPager.adapter = adapter
    }

    /**
     * The value comes from the constructor, so the activity's intent decides the first visible
     * page.
     */
    override fun getDefaultPosition() = initialTab

    override fun setupTabs() {
        val tabNames = arrayOf(TAB_MY_TOPICS, TAB_TOPIC_DISCOVER)

        tabNames.forEach {
            tabLayout.addTab(createTab(it))
        }
        setupListeners()
    }

    private fun setupListeners() {
        // The segment count of 2 matches the number of tabs.
        val dragDrawable = SegmentDrawable(2, context.dip(30f), context.color(R.color.jike_yellow))
        indicator.background = dragDrawable
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Progress is the page index plus the fraction scrolled, so halfway from tab 0 to
                // tab 1 gives 0.5 and the indicator follows the drag.
                dragDrawable.setProgress(position + positionOffset)
            }
        })
        registerIndicator(dragDrawable)
    }

}
