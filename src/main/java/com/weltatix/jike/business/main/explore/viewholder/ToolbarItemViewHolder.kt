/*
 * Binds one entry of the explore toolbar. The icon is loaded through Glide with a circular
 * transform, and the title text is set. A click opens the item's url and then sends a
 * "daily_cards_menu_individual" click event with the title and url, naming the context taken from
 * the stat service.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.explore.ToolbarItem
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.transform.SimpleCircleTransform
import io.belvinor.jellow.R

class ToolbarItemViewHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.list_item_explore_toolbar_item, parent)) {

    fun bind(item: ToolbarItem) {
        val itemView = itemView
        itemView.findViewById<ImageView>(ViewIds.ivIcon)
                .let {
                    // The request is built from the icon view and then loaded into that same view,
                    // which is looked up a second time.
                    RgGlideRequests.with(it)
                            .load(item.picUrl)
                            .transform(SimpleCircleTransform(itemView.context))
                }.into(itemView.findViewById<ImageView>(ViewIds.ivIcon))

        itemView.findViewById<TextView>(ViewIds.tvTitle).text = item.title

        // Each bind subscribes to clicks on the whole item view. Navigation runs before the
        // tracking call.
        RxView.clicks(itemView).subscribe {
            Navigator.openUrl(itemView.context, item.url)
            // The event's context name comes from the item view's context, so it reflects the page
            // that hosts the list.
            PageTrack.FACTORY.createWithSid("daily_cards_menu_individual",
                    ServiceHub.getStatService().getContextName(itemView.context))
                    .addParam("title" to item.title)
                    .addParam("url" to item.url)
                    .let {
                        ServiceHub.getStatService().trackClickArgs(it)
                    }
        }
    }
}
