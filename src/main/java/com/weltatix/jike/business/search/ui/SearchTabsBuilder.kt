/*
 * Fills the FragmentTabAdapter with search result fragments as soon as the builder is constructed,
 * so the tabs exist once the constructor returns. When withEmpty is set, it adds one tab built
 * from the given option. Otherwise myOnly decides the set: true gives two tabs (topics, then
 * posts) with personal titles, and false gives four, in the order integrated, topics, posts,
 * users.
 */
package com.weltatix.jike.business.search.ui

import android.content.Context
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import io.belvinor.jellow.R

class SearchTabsBuilder(private val context: Context, private val adapter: FragmentTabAdapter<SearchResultFragment>, private var option: SearchParam) {
    init {
        // The single tab reuses the caller's option unchanged and takes its title from that
        // option's tab label.
        if (option.withEmpty) {
            addSingleTab()
        } else {
            addTabs()
        }
    }

    private fun addSingleTab() {
        val fragment = SearchResultFragment.withArguments(option)
        adapter.addFragment(fragment, option.tab.label)
    }

    private fun addTabs() {

        // The integrated and user tabs are built from fresh params without myOnly, so they appear
        // only in the general search.
        if (!option.myOnly) {
            //综合
            val fragment = SearchResultFragment.withArguments(SearchParam.builder(SearchParam.SearchTab.INTEGRATED).build())
            adapter.addFragment(fragment, ResUtil.getString(R.string.tab_integrated))
        }
        val topicOption = SearchParam.builder(SearchParam.SearchTab.TOPIC)
                .myOnly(option.myOnly)
                .build()

        val postOption = SearchParam.builder(SearchParam.SearchTab.USER_POSTS)
                .myOnly(option.myOnly)
                .build()
        // 话题
        val spine = SearchResultFragment.withArguments(topicOption)
        adapter.addFragment(spine, context.getString(
                if (option.myOnly) R.string.tab_my_topics else R.string.tab_topic_simple
        ))
        // 动态
        val frag = SearchResultFragment.withArguments(postOption)
        adapter.addFragment(frag, context.getString(
                if (option.myOnly) R.string.tab_my_collects else R.string.tab_user_posts_simple
        ))
        if (!option.myOnly) {
            // People
            val fragment = SearchResultFragment.withArguments(
                    SearchParam.builder(SearchParam.SearchTab.USER).build())
            adapter.addFragment(fragment
                    , context.getString(R.string.tab_user_simple))
        }
    }
}
