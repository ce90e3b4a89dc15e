/*
 * Base for share cards with a large author header: onBind fills in the author's screen name and a
 * subtitle, and getBlocks adds an asynchronous avatar load. Subclasses supply a layout that holds
 * tv_screen_name, tv_subtitle and iv_avatar, and they call super.onBind before binding their own
 * views.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.ImageOptions as AvatarOption
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

abstract class PostLargeHeaderShare(private val message: UserMessage, layoutId: Int) : UserMessageShare(message, layoutId) {

    @BindView(R.id.tv_screen_name)
    lateinit var tvScreenName: TextView

    @BindView(R.id.tv_subtitle)
    lateinit var tvSubtitle: TextView

    override fun onBind() {
        tvScreenName.text = message.user.screenName()

        // Verified users show their verify message as the subtitle and others show their bio; the
        // apply block runs only when this text is non-empty.
        val subtitle = message.user.let {
            if (it.isVerified) it.verifyMessage else it.bio
        }
        tvSubtitle.takeIfVisible { !subtitle.isNullOrEmpty() }?.apply {
            if (message.user.isVerified) {
                setDrawableLeft(R.drawable.ic_common_verified, context.dip(14f), context.dip(2f))
            }
            text = subtitle
        }
    }

    override fun hasPadding() = true

    /**
     * Each block receives a completion callback, which is handed to the avatar loader so the block
     * finishes once the avatar has loaded.
     */
    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        // 渲染头像区域
        return listOf<((() -> Unit) -> Unit)> {
            AvatarLoader.loadAvatar(message.user, container.findViewById<ImageView>(R.id.iv_avatar), AvatarOption
                    .newBuilder()
                    .enabled(false)
                    .showPlaceholder(false)
                    .callback(it)
                    .build())
        }
    }
}
