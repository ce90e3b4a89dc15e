/*
 * Binds a NewsHeroPicture headline card in a list, showing a picture, icon, title, description,
 * optional tag, avatar stack and a scrolling bullet strip of posts. bindViews does the set-up: it
 * sizes the card, installs the click handler and attaches this holder's TopicBulletAdapter to the
 * BulletLayout. onBind refills the views and swaps the adapter's posts. onExposureChanged starts
 * or stops the bullets as the card gains or loses exposure, but only while the strip is visible.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.main.explore.widget.BulletLayout
import com.weltatix.jike.business.main.topicdiscover.TopicDiscoverLayout
import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.news.NewsHeroPicture
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.view.widget.AvatarStackLayout
import com.weltatix.jike.widget.view.DimImageView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class TopicHeadlineViewHolder(itemView: View, host: ItemList<*>) :
    ExposureViewHolder<NewsHeroPicture>(itemView, host) {

    /**
     * Attached to the bullet strip in bindViews and refilled on every onBind, so the strip always
     * cycles the current item's posts.
     */
    private val adapter = TopicBulletAdapter()

    override fun bindViews() {
        super.bindViews()

        TopicDiscoverLayout.adjustCardSize(itemView)
        // Reads data when the click happens, so it acts on whichever item is bound at that moment.
        // It opens the item's URL, records a click stat tagged view_news_card, and queues the item
        // to be marked read.
        itemView.clicks()
                .subscribe {
                    Navigator.openUrlAsync(itemView.context, data.url)
                    ServiceHub.statService.trackClick(data, "view_news_card")
                    MarkReadHandler.lazyInstance.queueRead(data)
                }

        itemView.findViewById<BulletLayout>(AppResources.id.layBullet).setUpdater(adapter)
    }

    override fun onBind(oldItem: NewsHeroPicture?, newItem: NewsHeroPicture, pos: Int) {
        with(itemView) {
            // With no picture, no load starts, so a reused card can keep the previous item's
            // image.
            newItem.picture?.let {
                RgGlideRequests.with(findViewById<DimImageView>(AppResources.id.ivPic))
                        .load(it.picUrl)
                        .into(findViewById<DimImageView>(AppResources.id.ivPic))
            }

            RgGlideRequests.with(findViewById<ImageView>(AppResources.id.ivIcon))
                .load(newItem.iconUrl)
                .into(findViewById<ImageView>(AppResources.id.ivIcon))
            findViewById<TextView>(AppResources.id.tvTitle).text = newItem.title
            // A null description becomes empty text, so a reused card never shows the previous
            // item's description.
            findViewById<TextView>(AppResources.id.tvDescription).text = newItem.description ?: ""

            // The tag is visible only when non-empty, and only then gets its text and yellow
            // rounded background.
            findViewById<TextView>(AppResources.id.tvTag).takeIfVisible { newItem.tag.isNotEmpty() }
                ?.apply {
                    text = newItem.tag
                    ViewDecorator.newCornerFill(R.color.jike_yellow)
                        .applyTo(this)
                }

            // 头像堆叠
            findViewById<AvatarStackLayout>(AppResources.id.layAvatars).takeIfVisible { newItem.users.isNotEmpty() }
                    ?.apply {
                        showUsers(newItem.users, ImageOptions.builder().showDecoration(true).noBorder().build())
                    }

            // The strip is hidden when the item has no posts, and the adapter's items are replaced
            // only when posts exist.
            findViewById<BulletLayout>(AppResources.id.layBullet).takeIfVisible { newItem.posts.isNotEmpty() }
                ?.apply {
                    adapter.items.replace(newItem.posts)
                }
        }

    }

    override fun onExposureChanged(exposed: Boolean) {
        super.onExposureChanged(exposed)
        itemView.findViewById<BulletLayout>(AppResources.id.layBullet).apply {
            // Bullets are started or stopped only on a visible strip, so cards whose strip was
            // hidden for having no posts are left alone.
            if (visibility == View.VISIBLE) {
                if (exposed) {
                    startBullets()
                } else {
                    stopBullets()
                }
            }
        }
    }

}
