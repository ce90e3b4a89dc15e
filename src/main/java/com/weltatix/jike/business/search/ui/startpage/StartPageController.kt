/*
 * Shows the search screen's start page inside the lay_start_page container. showStartPage picks
 * one fragment from the search option's tab, passes the whole SearchParam to it under
 * "searchOption", and records it as the current fragment. hideStartPage and revealIfHidden only
 * toggle the container's visibility, so a revealed page keeps the fragment from the last
 * showStartPage call. The container is looked up when the controller is built, so the activity's
 * layout must already be set by then.
 */
package com.weltatix.jike.business.search.ui.startpage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.business.search.ui.startpage.mention.GroupChatMentionFragment
import com.weltatix.jike.business.search.ui.startpage.mention.MentionSearchFragment
import com.weltatix.jike.business.search.ui.startpage.posttopic.SearchPostTopicFragment
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.jellow.R

internal class StartPageController(private val activity: BaseActivity, private val searchOption: SearchParam) {
    private val layStartPage = activity.findViewById<ViewGroup>(R.id.lay_start_page)
    /**
     * Last fragment placed by showStartPage; until that call it stays null, and revealIfHidden
     * then shows the container without asking any fragment to load.
     */
    private var currentFragment: BaseFragment? = null

    fun showStartPage() {
        val bundle = Bundle().apply {
            putParcelable("searchOption",searchOption)
        }
       // Each listed tab replaces the container contents with its own fragment; a null tab skips
       // the when entirely and also reaches the history page through the elvis branch.
       return searchOption.tab?.let {
            when (it) {
                SearchParam.SearchTab.MENTION -> {
                    val fragment = MentionSearchFragment().apply {
                        arguments = bundle
                    }
                    activity.supportFragmentManager.beginTransaction().replace(R.id.lay_start_page, fragment).commit()
                    currentFragment = fragment
                }
                SearchParam.SearchTab.INTERACT -> {
                   val fragment = SearchPostTopicFragment().apply {
                        arguments = bundle
                    }
                    activity.supportFragmentManager.beginTransaction().replace(R.id.lay_start_page, fragment).commit()
                    currentFragment = fragment
                }
                SearchParam.SearchTab.GROUP_CHAT_MENTION -> {
                    val fragment = GroupChatMentionFragment().apply {
                        arguments = bundle
                    }
                    activity.supportFragmentManager.beginTransaction().replace(R.id.lay_start_page, fragment).commit()
                    currentFragment = fragment
                }
                SearchParam.SearchTab.CHAT -> {
                    val fragment = ChatSearchStartPageFragment().apply {
                        arguments = bundle
                    }
                    activity.supportFragmentManager.beginTransaction().replace(R.id.lay_start_page, fragment).commit()
                    currentFragment = fragment
                }
                // Any other tab falls back to the search history page below
                else -> null
            }
        }?:let {
            val fragment = SearchHistoryFlowFragment().apply {
                arguments = bundle
            }
            activity.supportFragmentManager.beginTransaction().replace(R.id.lay_start_page, fragment).commit()
            currentFragment = fragment
        }
    }

    fun hideStartPage() {
        layStartPage.visibility = View.GONE
    }

    /**
     * Makes the container visible only if it was GONE and asks the current fragment to load;
     * returns true only in that case, and false when the page was already shown or merely
     * INVISIBLE.
     */
    fun revealIfHidden(): Boolean {
        if (layStartPage.visibility == View.GONE) {
            layStartPage.visibility = View.VISIBLE
            currentFragment?.loadIfVisible()
            return true
        }
        return false
    }
}
