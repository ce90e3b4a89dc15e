package com.weltatix.jike.core.lifecycle

import com.google.android.material.tabs.TabLayout

/**
 * [TabLayout.OnTabSelectedListener] with empty methods, so subclasses override only the ones they
 * need.
 */
open class OnTabSelectedAdapter : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
