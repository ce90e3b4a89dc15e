/*
 * Binds an explore post card's background image on top of the shared post binding done by
 * BasePostCardViewHolder. The image URL is chosen again on every bind and loaded into ivBackground
 * with a progress transition and a placeholder color.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.view.View
import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.explore.PostCard
import com.weltatix.jike.glide.request.ProgressTicker
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

class PostCardViewHolder(view: View, host: ItemList<*>) : BasePostCardViewHolder<PostCard>(view, host) {
    @BindView(R.id.iv_background)
    lateinit var ivBackground: ImageView

    override fun onBind(card: PostCard, item: PostCard, position: Int) {
        super.onBind(card, item, position)

        val post = item.originalPost
        // Preference order: the card's own background picture, then the first picture of the
        // original post; if neither exists an empty string is loaded.
        val backgroundUrl = item.backgroundPicUrl ?: post.pictures.firstOrNull()?.picUrl ?: ""
        RgGlideRequests.with(ivBackground)
                .asDrawable()
                .load(backgroundUrl)
        RgGlideRequests
                .with(ivBackground)
                .load(backgroundUrl)
                .transition(ProgressTicker.create())
                .placeholder(R.color.image_placeholder)
                .enableLayoutListener()
                .into(ivBackground)
    }
}
