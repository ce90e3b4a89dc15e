/*
 * Provides the two actions shared by bulletin card buttons. dismissBulletin asks FeedApi to
 * dismiss the item and removes it from the holder's adapter. clickBulletin opens the button's
 * link.
 */
package com.weltatix.jike.business.feed.ui.bulletin

import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.data.server.meta.type.Bulletin
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.FeedApi

object BulletinActions {
    @JvmStatic
    @JvmOverloads
    fun dismissBulletin(holder: ExposureViewHolder<*>, bulletin: Bulletin, force: Boolean = false) {
        // Unless force is set, dismissal happens only when the bulletin has a button whose
        // dismissOnClick() returns true. A missing button counts as false.
        if (!force && bulletin.button?.dismissOnClick() != true) return
        FeedApi.dismissItem(bulletin).subscribe()
        holder.adapterRaw.removeItemAt(holder.adapterPosition)
    }

    @JvmStatic
    fun clickBulletin(holder: ExposureViewHolder<*>, bulletin: Bulletin) {
        bulletin.button?.let {
            val url = it.linkUrl ?: return
            Navigator.openUrlAsync(holder.itemView.context, url)
        }
    }
}
