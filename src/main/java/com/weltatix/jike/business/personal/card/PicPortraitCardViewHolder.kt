/*
 * Shows a profile card of small picture thumbnails and opens the card's url when tapped. Each bind
 * clears the picture container and adds one freshly built stroked image per url, so views are
 * rebuilt rather than reused.
 */
package com.weltatix.jike.business.personal.card

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.personal.PicPortraitCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.view.FlowLayout
import com.weltatix.jike.widget.view.StrokeImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setRoundCorner
import io.belvinor.jellow.R

class PicPortraitCardViewHolder(itemView: View, host: ItemList<*>) : BaseCardViewHolder<PicPortraitCard>(itemView, host) {

    @BindView(R.id.lay_container)
    lateinit var layContainer: View
    @BindView(R.id.lay_pic_container)
    lateinit var layPicContainer: ViewGroup

    override fun bindViews() {
        super.bindViews()
        // Taps are dropped when no data is bound or the url is empty.
        itemView.clicks()
                .mapNonNull { data }
                .filter { it.url.isNotEmpty() }
                .subscribe {
                    Navigator.openUrlAsync(context2, it.url)
                    trackClick()
                }
        layContainer.setRoundCorner(context2.dip(6f).toFloat())
    }

    override fun onBind(oldItem: PicPortraitCard?, entity: PicPortraitCard, position: Int) {
        super.onBind(oldItem, entity, position)
        // Cleared first so a recycled holder does not keep a previous card's pictures; an empty
        // url list leaves the container empty.
        layPicContainer.removeAllViews()
        entity.picUrls.forEach {
            layPicContainer.addView(createPicView(it))
        }
    }

    private fun createPicView(url: String): ImageView {
        return StrokeImageView(context2)
                .apply {
                    setStrokeColor(R.color.jike_background_gray)
                    // Loaded as a bitmap into a new view with a gray stroke; the layout params are
                    // FlowLayout's type, sized 26 by 26 dp.
                    RgGlideRequests.with(this).asBitmap().load(url).intoImageView(this)
                    layoutParams = FlowLayout.FlowLayoutParams(context2.dip(26), context2.dip(26))
                }
    }
}
