/*
 * Shows a news post's picture with rounded corners and a pill-shaped overlay that counts its
 * pictures. init inflates the layout and styles the overlay background once. bind then loads the
 * picture's preferred middle-size URL through Glide and fills the count label, and it can be
 * called again for each new post.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.data.server.meta.news.NewsPost
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.CornerPathBuilder
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.layout_topic_headline_pic.view.*

class TopicHeadlinePicContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : NightConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_topic_headline_pic, this)
        // A semi-transparent black fill with fully rounded ends turns the count overlay into a
        // pill; bind never restyles it.
        ViewDecorator.newCornerFill(R.color.black_ar30)
                .setRadiusFull()
                .applyTo(layPicCount)
    }

    @SuppressLint("SetTextI18n")
    fun bind(data: NewsPost) {
        data.picture?.apply {
            // With no picture, no load starts, so a reused container keeps its previous image.
            loadImage(ivPic, preferMiddleUrl(), CornerPathBuilder.CORNER_PRESET_D)
        }
        // The overlay is visible only when there are two or more pictures and is filled only in
        // that case. For example, pictureCount 3 shows "3图", while 1 or 0 hides it.
        layPicCount.takeIfVisible { data.pictureCount > 1 }
            ?.let {
                tvPicCount.apply {
                    // The add-picture icon is tinted white and drawn left of the count at a size
                    // of 14 dp.
                    val icon = DrawableUtils.tintDrawable(
                            context.drawable(R.drawable.ic_personaltab_activity_add_pic),
                            context.color(R.color.white)
                    )
                    setDrawableLeft(icon, context.dip(14))
                    text = "${data.pictureCount}图"
                }
            }

    }

    // Loads without the crossfade animation and center-crops before rounding, so the corners from
    // cornerOption clip the cropped frame rather than the original image.
    private fun loadImage(view: ImageView, url: String, cornerOption: CornerPathBuilder) {
        RgGlideRequests.with(view)
            .load(url)
            .dontAnimateTyped()
            .centerCrop()
            .transform(RoundedCornerTransform(context, option = cornerOption))
            .into(view)
    }

}
