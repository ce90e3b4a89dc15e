/*
 * Callbacks for the explore tab being selected, or tapped again while already selected.
 */
package com.weltatix.jike.business.main.explore

interface ExploreListener {
    fun onExploreTabSelected()
    fun onExploreTabReselected()
}
