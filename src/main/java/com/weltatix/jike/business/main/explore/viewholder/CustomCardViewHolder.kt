/*
 * Binds a custom explore card: a background image loaded through Glide, a title, and content text.
 * A tap on the card opens the card's url and then calls onRecycle.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.explore.CustomCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R

class CustomCardViewHolder(view: View, host: ItemList<*>) : BaseExploreCardViewHolder<CustomCard>(view, host) {

    @BindView(R.id.iv_background)
    lateinit var ivBackground: ImageView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    override fun bindViews() {
        super.bindViews()
        RxView.clicks(itemView)
                .subscribe {
                    Navigator.openUrl(context2, data.url)
                    onRecycle()
                }
    }

    override fun onBind(card: CustomCard, item: CustomCard, position: Int) {
        RgGlideRequests.with(ivBackground)
                .asBitmap()
                .load(item.backgroundPicUrl)
        // The placeholder color shows until the image arrives. Because into targets ivBackground,
        // each rebind loads the new card's url into the same recycled view.
        RgGlideRequests.with(ivBackground)
                .load(item.backgroundPicUrl)
                .placeholder(R.color.image_placeholder)
                .into(ivBackground)
        tvTitle.text = item.title
        tvContent.text = item.content
    }
}
