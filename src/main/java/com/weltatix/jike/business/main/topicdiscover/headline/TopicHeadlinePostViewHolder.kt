/*
 * Shows one news post as a headline card and opens the post's url when tapped. bindViews runs once
 * per holder: it sizes the card through TopicDiscoverLayout, subscribes to clicks and gives the
 * tag its corner fill. onBind then fills in the user, tag, text, picture and preview for each new
 * item. It calls updateContentLayout to choose the text's line limit, size and vertical position
 * from the bound data.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.main.topicdiscover.TopicDiscoverLayout
import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.business.user.SingleUserSliceTextBuilder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.news.NewsPost
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import com.weltatix.jike.widget.view.slicetext.SliceTextView
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

/**
 * Card for one NewsPost. Click handling and the tag's corner fill are set once in bindViews, while
 * onBind redraws content for each item.
 */
class TopicHeadlinePostViewHolder(view: View, host: ItemList<*>) : ExposureViewHolder<NewsPost>(view, host) {

    override fun bindViews() {
        super.bindViews()

        // adjustCardSize gets only the item view, not the data, so the size it sets cannot depend
        // on which post is bound.
        TopicDiscoverLayout.adjustCardSize(itemView)
        // The click reads data when it fires, so it always acts on the item bound at that moment,
        // not the first one.
        itemView.clicks()
            .subscribe {
                // A tap opens the post's url, records a click labelled view_news_card and queues
                // the post to be marked read, in that order.
                Navigator.openUrlAsync(itemView.context, data.url)
                ServiceHub.statService().trackClick(data, "view_news_card")
                MarkReadHandler.lazyInstance.queueRead(data)
            }
        // The yellow corner fill is bound to tvTag only once. onBind later changes the tag's text
        // and visibility but never touches this fill.
        val cornerFill = ViewDecorator.newCornerFill(R.color.jike_yellow)
        val tvTag = itemView.findViewById<TextView>(ViewIds.tvTag)
        cornerFill.bind(tvTag)
    }

    /**
     * Views are recycled, so every optional block is hidden or shown on each bind. The avatar and
     * username are only set when a user exists.
     */
    override fun onBind(oldItem: NewsPost?, newItem: NewsPost, position: Int) {
        newItem.user?.let { user ->
            val ivAvatar = itemView.findViewById<BadgeImageView>(ViewIds.ivAvatar)
            AvatarLoader.loadAvatar(user, ivAvatar)
            val stvUsername = itemView.findViewById<SliceTextView>(ViewIds.stvUsername)
            // The username is drawn as slices built from the user for this view, not as plain
            // text.
            stvUsername.setSlices(SingleUserSliceTextBuilder(user).toSliceTexts(stvUsername))
            // Disabled so taps on the name fall through to the card click instead of opening the
            // user.
            stvUsername.isEnabled = false
        }
        // An empty tag hides the tag view, and a non-empty tag shows it with the tag text.
        itemView.findViewById<TextView>(ViewIds.tvTag).takeIfVisible { newItem.tag.isNotEmpty() }?.let {
            it.text = newItem.tag
        }

        // Must run before the text is set so the line limit and size apply to the new content.
        updateContentLayout()
        val tvContent = itemView.findViewById<TextView>(ViewIds.tvContent)
        tvContent.text = newItem.text

        // The picture container is shown and bound with the whole post only when picture is
        // non-null, and hidden otherwise.
        itemView.findViewById<TopicHeadlinePicContainer>(ViewIds.layTopicHeadlinePicContainer)
            .takeIfVisible { newItem.picture != null }?.let {
                it.bind(newItem)
            }
        // The preview container receives only the preview object, whereas the picture container
        // receives the whole post.
        itemView.findViewById<TopicHeadlinePreviewContainer>(ViewIds.layTopicHeadlinePreview)
            .takeIfVisible { newItem.preview != null }?.let {
                // Safe because takeIfVisible only runs this block when preview is non-null.
                it.bind(newItem.preview!!)
            }
    }

    /**
     * The cases are checked in order. Extra content wins over short text, so a short post with a
     * picture still gets 3 small lines.
     */
    private fun updateContentLayout() {
        // Every branch writes the same four properties of tvContent, so no setting from a
        // previously bound item survives a rebind.
        itemView.apply {
            when {
                data.hasExtraContent() -> {
                    findViewById<TextView>(ViewIds.tvContent).let {
                        it.maxLines = 3
                        it.textSize = 12f
                        // The spacing adds the 12sp line spacing dimension, in pixels, to each
                        // line and keeps the multiplier at 1.
                        it.setLineSpacing(context.dimensionPixelSize(R.dimen.line_spacing_text_12).toFloat(), 1f)
                        it.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            verticalBias = 0.5f
                        }
                    }
                }
                // Fewer than 40 characters shows large 20sp text, centred, up to 5 lines; 40 or
                // more falls to the else branch.
                data.text.length < 40 -> {
                    findViewById<TextView>(ViewIds.tvContent).let {
                        it.maxLines = 5
                        it.textSize = 20f
                        it.setLineSpacing(context.dimensionPixelSize(R.dimen.line_spacing_text_20).toFloat(), 1f)
                        it.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            verticalBias = 0.5f
                        }
                    }
                }
                else -> {
                    findViewById<TextView>(ViewIds.tvContent).let {
                        // 13 lines is the largest limit of the three. It applies only to text of
                        // 40 or more characters without extra content.
                        it.maxLines = 13
                        it.textSize = 12f
                        it.setLineSpacing(context.dimensionPixelSize(R.dimen.line_spacing_text_12).toFloat(), 1f)
                        it.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            // Long text is pinned to the top rather than centred, so overflow past
                            // 13 lines is cut at the bottom.
                            verticalBias = 0f
                        }
                    }
                }
            }
        }
    }
}
