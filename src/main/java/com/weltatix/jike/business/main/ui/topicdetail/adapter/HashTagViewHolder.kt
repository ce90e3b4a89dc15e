/*
 * Binds one hashtag card: it loads the square picture with corners of dip(2), fills the title,
 * description and stats text, opens the hashtag detail on tap, and reports a received event once
 * per HashTag.
 */
package com.weltatix.jike.business.main.ui.topicdetail.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.clicks
import io.belvinor.jellow.R
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip

class HashTagViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(ViewUtils.inflate(io.belvinor.jellow.R.layout.list_item_topic_hashtags_item, parent)) {


    fun bindItem(item: HashTag) {

        itemView.findViewById<ImageView>(R.id.ivAvatar).let {
            RgGlideRequests.with(it)
                    .load(item.squarePictureUrl)
                    .transform(RoundedCornerTransform(itemView.context, itemView.context.dip(2).toFloat()))
                    .into(it)
        }

        itemView.findViewById<TextView>(R.id.tvTitle).text = item.rawContent
        itemView.findViewById<TextView>(R.id.tvDescription).text = item.description
        itemView.findViewById<TextView>(R.id.tvStats).text = item.statsText


        // On each click the tap is reported before navigating; the detail screen gets the hashtag
        // id and the item's topicId extra property.
        itemView.clicks()
                .subscribe {
                    ServiceHub.statService.trackClick(item, "view_hashtag")
                    Navigator.openHashTagDetail(itemView.context, item.id, item.getExtraProperty("topicId"))
                }
        // The tracked flag lives on the HashTag object itself, so rebinding the same object while
        // the strip scrolls back and forth does not report it again.
        if (!item.tracked) {
            item.tracked = true
            ServiceHub.statService.track(item, "horizontal_recommendation_received_individual")
        }
    }
}
