/*
 * Binds a MediaContext to one row of the media plugin list: the title-artist label, an optional
 * animated icon, a theme-dependent background, the topic text, and a click on the link icon that
 * logs a statistic and opens comments for the post. ButterKnife injects the views in init, so bind
 * can only run after construction. Because rows are recycled, bind resets each view it touches
 * from the given media, except the title label when the title is empty.
 */
package com.weltatix.jike.business.media.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.media.domain.MediaContext
import com.weltatix.jike.business.media.MediaStatistics
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.ImageUrlBuilder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.TouchFeedback
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.sp
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class MediaPlugViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.list_item_media_plugin, parent)) {

    /**
     * Read from itemView on each access, and used for all colors and for the navigation call.
     */
    private val itemContext: Context
        get() = itemView.context
    @BindView(R.id.lay_container)
    lateinit var layContainer: View
    @BindView(R.id.tv_topic)
    lateinit var tvTopic: TextView
    @BindView(R.id.iv_close_expand)
    lateinit var viewCloseExpand: View
    @BindView(R.id.iv_gif)
    lateinit var ivGif: ImageView
    @BindView(R.id.tv_media_title_artist)
    lateinit var tvMediaTitleArtist: TextView
    @BindView(R.id.iv_link)
    lateinit var ivLink: View
    @BindView(R.id.iv_close)
    lateinit var ivClose: View

    init {
        // Fills the lateinit view fields from itemView; reading any of them before this line would
        // throw.
        ButterKnife.bind(this, itemView)
    }

    fun bind(media: MediaContext, darkTheme: Boolean) {
        val audio = media.audio
        val title = audio.title
        val artist = audio.author
        // title - artist，富文本
        if (title.isNotEmpty()) {
            val builder = SpannableStringBuilder()
            builder.append(title)
            val spans = arrayOf(
                ForegroundColorSpan(itemContext.color(R.color.jike_text_light_gray)),
                AbsoluteSizeSpan(itemContext.sp(10))
            )
            // The span starts after the title, so only the dash and the artist get the gray color
            // and the small size: for title Song and artist Band, the text is Song-Band and the
            // spans cover 4 to 9.
            val startIndex = builder.length
            builder.append("-$artist")
            spans.forEach {
                builder.setSpan(it, startIndex, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // When the title is empty this branch is skipped, and the label keeps the text it had
            // from an earlier bind.
            tvMediaTitleArtist.text = SpannedString(builder)
        }
        // icon
        ivGif.takeIfVisible { darkTheme }?.let {
            RgGlideRequests.with(ivGif)
                    .load(ImageUrlBuilder.buildImageUrl("ic_mediaplayer_musicplayer_spectrum", "gif"))
                    .intoImageView(ivGif)
        }
        // 背景色
        itemView.setBackgroundColor(
            itemContext.color(if (darkTheme) R.color.jike_background_gray else R.color.jike_background_white))
        // 话题标签
        val topic = media.param.topic
        // A null topic writes an empty string, which clears any topic left from a recycled row.
        tvTopic.text = topic?.content ?: ""
        // 评论面板
        RxView.clicks(ivLink).map(AnyToUnit).subscribe {
            ServiceHub.statService.trackClickEvent("audioplayer",
                    MediaStatistics.buildStatsParams("post_detail"))
            Navigator.openCommentMessage(itemContext, CommentLaunchParams(media.param.id(), media.param.type()))
        }
        // 点击效果
        TouchFeedback.attachTouchFeedback(ivLink, ScaleTouchFeedback())
        // The same scale feedback type is attached to both close views in one call.
        TouchFeedback.attachTouchFeedback(viewCloseExpand, ivClose, ScaleTouchFeedback())
    }
}
