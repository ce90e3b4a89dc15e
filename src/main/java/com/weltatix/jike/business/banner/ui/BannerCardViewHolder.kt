/*
 * Binds a banner card whose whole item view is clickable, filling title, subtitle and an optional
 * content text on top of the inherited image load. The base class calls onRecycle on each click,
 * just before it opens the banner URL, so every click is tracked here.
 */
package com.weltatix.jike.business.banner.ui

import android.view.View
import android.widget.TextView
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.banner.Banner
import io.belvinor.android.sdk.core.view.takeIfVisible

class BannerCardViewHolder(view: View, host: ItemList<*>)
    : BannerViewHolder(view, host) {

    override val clickTarget: View
        get() = itemView

    override fun onRecycle() {
        ServiceHub.statService.trackClick(data, "banner")
    }

    override fun bindBanner(banner: Banner) {
        super.bindBanner(banner)

        itemView.findViewById<TextView>(AppResources.ViewIds.tvTitle).text = banner.title
        itemView.findViewById<TextView>(AppResources.ViewIds.tvSubtitle).text = banner.subtitle

        // The content text is set only when takeIfVisible returns the view, which the condition
        // ties to the content being neither null nor empty.
        itemView.findViewById<TextView>(AppResources.ViewIds.tvContent).takeIfVisible {
            !banner.content.isNullOrEmpty()
        }?.also {
            it.text = banner.content
        }
    }
}
