/*
 * Base feed holder for a Banner. bindViews wires clicks on clickTarget, and each onBind passes the
 * payload to bindBanner, which subclasses override to change what is drawn. On a click, the holder
 * reads the banner bound at that moment, runs onRecycle, then opens the banner URL.
 */
package com.weltatix.jike.business.banner.ui

import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R

open class BannerViewHolder(itemView: View, host: ItemList<*>) : FeedCardViewHolder<Banner>(itemView, host) {
    /**
     * Defaults to the image; subclasses move the clickable area, for example to the whole item
     * view.
     */
    protected open val clickTarget: View
        get() = this.ivBanner

    @BindView(R.id.iv_banner)
    lateinit var ivBanner: ImageView

    /**
     * item is a supplier, so each click reads the banner bound at click time rather than when the
     * click was wired. enter runs before navigation.
     */
    private fun bindClick(view: View, item: () -> Banner, enter: (() -> Unit?)?) {
        RxView.clicks(view)
            .map { item() }
            .doOnNext { banner ->
                enter?.invoke()
                Navigator.openUrlAsync(view.context, banner.url)
            }
            .subscribe()
    }

    override fun bindViews() {
        super.bindViews()

        bindClick(clickTarget, { this.data }, { this.onRecycle() })
    }

    override fun onBind(item: Banner?, payload: Banner, position: Int) {
        super.onBind(item, payload, position)
        // The payload, not item, is the banner that gets drawn.
        bindBanner(payload)
    }

    protected open fun bindBanner(banner: Banner) {
        RgGlideRequests.with(this.ivBanner)
            .load(banner.picture.picUrl)
            .dontAnimate()
            .placeholder(R.color.image_placeholder)
            .into(this.ivBanner)
    }
}
