/*
 * Backs a view pager with two parallel lists, fragments and tab titles. Callers grow them with
 * addFragment and shrink them with removeTab, and both lists change together at the same index, so
 * entry i in one matches entry i in the other. The optional listener sees each added fragment.
 * Refreshes requested while the pager is between startUpdate and finishUpdate are posted to the
 * handler instead of running at once, and the attached flag tracks that window.
 */
package com.weltatix.jike.ui.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.ui.fragment.BaseFragment

open class FragmentTabAdapter<J : BaseFragment>(fm: FragmentManager, private var listener: ((BaseFragment) -> Unit)? = null) : FragmentPagerAdapter(fm) {

    fun setListener(listener: ((BaseFragment) -> Unit)?) {
        this.listener = listener
    }

    /**
     * True only between startUpdate and finishUpdate, so a refresh during that window waits until
     * the update pass is over.
     */
    private var attached = false

    private val fragments = ArrayList<J>()
    val titles = ArrayList<String>()

    fun fragments() = fragments.toList()

    open fun addFragment(fragment: J, title: String, index: Int? = null, refresh: Boolean = false) {
        // A null index, or one at or past count, appends to the end. For example, with 2 tabs,
        // index 5 adds the new tab at position 2.
        if (index != null && index < count) {
            fragments.add(index, fragment)
            titles.add(index, title)
        } else {
            fragments.add(fragment)
            titles.add(title)
        }

        // The listener runs before any refresh, so it sees the fragment before the pager does.
        listener?.invoke(fragment)

        if (refresh) {
            refreshPages()
        }
    }

    private fun refreshPages() {
        if (!attached) {
            notifyDataSetChanged()
        } else {
            // an update is in progress, so notify afterwards
            ServiceHub.getHandlerService().post { notifyDataSetChanged() }
        }
    }

    final override fun startUpdate(container: ViewGroup) {
        super.startUpdate(container)
        attached = true
    }

    final override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        attached = false
    }

    override fun getItem(position: Int): Fragment {
        return getFragment(position)
    }

    fun removeTab(position: Int) {
        // Positions at or above count are ignored, and no refresh happens for them.
        if (position >= count) {
            return
        }
        fragments.removeAt(position)
        titles.removeAt(position)

        refreshPages()
    }

    fun indexOfTitle(title: String): Int {
        return titles.indexOf(title)
    }

    open fun getFragment(position: Int): J = fragments[position]


    /**
     * Removed fragments report POSITION_NONE, so the pager drops their pages, while kept fragments
     * report their current index after inserts or removals.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = fragments.indexOf(`object`)
        return if (index < 0) {
            PagerAdapter.POSITION_NONE
        } else {
            index
        }
    }

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    /**
     * Ids come from the fragment's hash code, so a fragment keeps its id when tabs before it are
     * inserted or removed.
     */
    override fun getItemId(position: Int) = getFragment(position).hashCode().toLong()
}
