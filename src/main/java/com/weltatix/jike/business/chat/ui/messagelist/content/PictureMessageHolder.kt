package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.message.isMine
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.chat.message.PictureChatMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.view.widget.FanShapeProgressBar
import com.weltatix.jike.widget.transform.CornerPathBuilder
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

/**
 * Shared holder for picture-based messages. It may show a data-saving placeholder until the user
 * taps the image.
 */
abstract class PictureMessageHolder<in T : PictureChatMessage>(parent: ViewGroup, isMine: Boolean) : BaseMessageHolder<T>(parent, isMine, R.layout.chat_list_item_message_content_image) {
    private var usingPlaceholder: Boolean = false

    val imageView
        get() = itemView.findViewById<ImageView>(AppResources.ViewIds.ivImage)

    override fun getLongPressView(): View = imageView

    override fun bindMessage(message: T) {
        super.bindMessage(message)
        // Actions are bound first, so a message without a usable picture still gets its long-press
        // menu.
        val picture = message.usablePicture ?: return

        // A local picture never uses the placeholder, since it costs no download.
        usingPlaceholder = picture != message.localPicture && needsPlaceholder(picture)
        applySize(picture)
        if (usingPlaceholder) {
            loadPlaceholder()
        } else {
            loadMiddleUrl(picture)
        }

        RxView.clicks(imageView)
                .subscribe {
                    // The first tap on a placeholder only loads the real image; ignorePlaceholder
                    // is set on the picture so later binds of it skip the placeholder. Only a
                    // second tap opens the content.
                    if (usingPlaceholder) {
                        usingPlaceholder = false
                        picture.ignorePlaceholder = true
                        loadMiddleUrl(picture)
                    } else {
                        loadMiddleUrl(picture)
                        onContentClick(message)
                    }
                }
    }

    protected abstract fun onContentClick(message: T)

    protected abstract fun needsPlaceholder(picture: Picture): Boolean

    protected abstract fun computeSize(picture: Picture, maxSize: Int): Pair<Int, Int>

    override fun getActions(message: T): MutableList<MessageAction> {
        val list = mutableListOf(MessageAction.REPOST)
        if (!message.isMine()) {
            list.add(MessageAction.REPORT)
        }
        return list
    }

    override fun handleStatus(message: T): Boolean {
        val progressBar = itemView.findViewById<FanShapeProgressBar>(AppResources.ViewIds.progressBar)
        // Status -1 hides progress and defers the status UI to the caller (false). Status 0 hides
        // it and returns true. Status 1 shows upload progress. Other values fall back to the base.
        return when (message.status) {
            -1 -> {
                progressBar.visibility = View.GONE
                false
            }

            0 -> {
                progressBar.visibility = View.GONE
                true
            }

            1 -> {
                progressBar.visibility = View.VISIBLE
                progressBar.setProgress(message.progress)
                true
            }

            else -> super.handleStatus(message)
        }
    }

    private fun applySize(picture: Picture) {
        // Space taken beside the image: padding on both sides, the avatar column and the status
        // icon. The image may use the rest of the screen width.
        val paddingSpace = (itemView.context.dimensionPixelSize(R.dimen.jike_list_common_padding) * 2 +
                itemView.context.dimensionPixelSize(R.dimen.chat_message_avatar_size_with_padding) +
                itemView.context.dimensionPixelSize(R.dimen.chat_message_status_size))
        val screenWidth = DisplayUtil.screenWidth
        val sizes = computeSize(picture, screenWidth - paddingSpace)
        val (width, height) = sizes

        val params = imageView.layoutParams
        // Layout is only requested when the size actually changes, which avoids a relayout on
        // every rebind.
        if (params.width != width || params.height != height) {
            params.width = width
            params.height = height
            imageView.requestLayout()
        }
    }

    private fun loadImage(model: Any) {
        RgGlideRequests.with(imageView)
                .asBitmap()
                .load(model)
                .placeholder(R.drawable.placeholder_chat_image)
                .transform(
                        RoundedCornerTransform(context,
                                context.dimensionPixelSize(R.dimen.chat_message_corner_radius).toFloat(),
                                CornerPathBuilder.CORNER_PRESET_D,
                                itemView.context.dimensionPixelSize(R.dimen.divider_size_thin),
                                itemView.context.color(R.color.jike_divider_gray)
                        )
                )
                .into(imageView)
    }

    private fun loadPlaceholder() {
        loadImage(R.drawable.placeholder_save_data_image)
    }

    private fun loadMiddleUrl(picture: Picture) {
        loadImage(picture.preferMiddleUrl())
    }
}
