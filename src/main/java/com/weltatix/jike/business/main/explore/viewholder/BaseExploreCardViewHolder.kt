/*
 * Drives the tracking and exposure state of a card in the explore feed as the explore tab is
 * selected or reselected. Selecting the tab logs a "daily_cards" view event with the login flag,
 * marks the card shown, reports exposure and then runs the afterShown hook. Reselecting the tab
 * clears shown, cancels exposure and runs afterHidden. onRecycle logs a click event under the same
 * name. Subclasses react only through the two hooks, because both tab callbacks are final.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.view.View
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.main.explore.ExploreListener
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.explore.ExploreCard
import com.weltatix.jike.global.UserManager

abstract class BaseExploreCardViewHolder<T : ExploreCard>(itemView: View, host: ItemList<*>)
    : ExposureViewHolder<T>(itemView, host), ExploreListener {

    /**
     * Only the tab callbacks below change this flag, so subclasses can read it but not set it.
     */
    protected var shown = false
        private set

    override fun onRecycle() {
        ServiceHub.getStatService().trackClickWithMap(data as Trackable, "daily_cards",
                mapOf("is_login" to UserManager.getInstance().isLoginUser))
    }

    final override fun onExploreTabSelected() {
        ServiceHub.getStatService().trackViewWithMap(data as Trackable, "daily_cards",
                mapOf("is_login" to UserManager.getInstance().isLoginUser))
        // shown is set before exposure is reported and before afterShown runs, so the hook already
        // sees true.
        shown = true
        reportExposure()
        afterShown()
    }

    final override fun onExploreTabReselected() {
        shown = false
        cancelExposure()
        afterHidden()
    }

    protected open fun afterShown() {
    }

    protected open fun afterHidden() {
    }
}
