/*
 * Binds the title, subtitle and icon shared by portrait cards onto a row, and reports clicks on
 * it. Subclasses call super.onBind before setting their own views. They override
 * shouldShowSubtitle to hide the subtitle, and they call trackClick from their own click handlers.
 */
package com.weltatix.jike.business.personal.card

import io.belvinor.jellow.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard
import com.weltatix.jike.glide.request.RgGlideRequests

import io.belvinor.android.sdk.core.view.takeIfVisible

open class BaseCardViewHolder<T : BasePortraitCard>(itemView: View, host: ItemList<*>)
    : FeedCardViewHolder<T>(itemView, host) {
    @BindView(R.id.iv_icon)
    @JvmField
    var ivIcon: ImageView? = null
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: TextView

    override fun onBind(card: T?, item: T, position: Int) {
        super.onBind(card, item, position)
        tvTitle.text = item.title
        // the subtitle text is only set when the subtitle is shown
        tvSubtitle.takeIfVisible { shouldShowSubtitle() }?.text = item.content
        ivIcon?.let { RgGlideRequests.with(it).load(item.iconUrl).intoImageView(it) }
    }

    /**
     * The event combines the given sid, the view name looked up from itemView and the track info
     * map of data.
     */
    protected fun trackClick(sid: String = "profile_card") {
        ServiceHub.statService.trackClickArgs(PageTrack.FACTORY.createWithSid(sid, ServiceHub.statService.getViewName(itemView))
                .addParams(data.trackInfoMap()))
    }

    /**
     * Subclasses return false to keep the subtitle hidden and unset.
     */
    protected open fun shouldShowSubtitle() = true
}
