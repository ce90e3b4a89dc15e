/*
 * Extends the recommended-user card with a preview of the user's post: three image slots when the
 * post has pictures, otherwise a text box. On bind it collects each picture's middle URL, and
 * whether any exist decides which of the two views is shown. Real content is drawn in medium gray;
 * a null or empty post shows a fixed message, centred and in light gray. The text box gets a
 * light-gray rounded fill when views are bound, and avatar options are marked scrollable on top of
 * the parent's settings.
 */
package com.weltatix.jike.business.feed.ui.horizontal.item

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.BindViews
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.image.ImageOptions
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

open class BigRecommendUserCardViewHolder(v: View, host: ItemList<*>) : RecommendUserCardViewHolder(v, host) {

    @BindViews(R.id.iv_pic_1, R.id.iv_pic_2, R.id.iv_pic_3)
    lateinit var ivPics: List<ImageView>

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    override fun bindViews() {
        super.bindViews()
        ViewDecorator.newCornerFill(R.color.jike_very_light_gray_fa).setRadius(2f).bind(tvContent)
    }

    override fun onBind(user: TypeNeo?, item: TypeNeo, position: Int) {
        super.onBind(user, item, position)
        // update content
        (item as? RecommendUserCard)?.let {
            // Null pictures and pictures with no middle URL are dropped, so four pictures with one
            // null give three URLs. A missing post or picture list gives an empty list.
            val pics = it.post?.pictures?.mapNotNull { pic -> pic?.preferMiddleUrl() } ?: listOf()
            val hasPic = pics.isNotEmpty()
            // All three image views are made visible together, even when fewer URLs exist.
            ivPics.forEach {
                it.visibility = if (hasPic) View.VISIBLE else View.GONE
            }
            tvContent.visibility = if (hasPic) View.GONE else View.VISIBLE
            if (hasPic) {
                // getOrNull returns null past the end instead of throwing, for example at index 2
                // when only two URLs exist. The load is then gated by takeIfVisible with the url
                // != null condition.
                ivPics.forEachIndexed { i, view ->
                    val url = pics.getOrNull(i)
                    view.takeIfVisible { url != null }?.let {
                        // The image is loaded as a bitmap with a 2dp corner radius converted to
                        // pixels, and the rounded placeholder shows until it arrives.
                        RgGlideRequests.with(view).asBitmap()
                                .placeholder(R.drawable.round_rect_radius_2_img_placeholder)
                                .load(url)
                                .transform(RoundedCornerTransform(view.context, view.context.dip(2).toFloat()))
                                .intoImageView(view)
                    }
                }
                // Returning here skips the text styling below whenever images are shown.
                return
            }
            val content = it.post?.content?.takeIf { it.isNotEmpty() }
            (content != null).apply {
                tvContent.setTextColor(tvContent.context.color(if (this) R.color.jike_text_medium_gray else R.color.jike_text_light_gray))
                tvContent.gravity = if (this@apply) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            }
            // The fixed message is shown when the content is null or empty.
            tvContent.text = content ?: "还没有动态"
        }
    }

    override fun configAvatar(option: ImageOptions) {
        super.configAvatar(option)
        // This is set after the parent's configuration, so this value is the one kept.
        option.scrollable = true
    }

}
