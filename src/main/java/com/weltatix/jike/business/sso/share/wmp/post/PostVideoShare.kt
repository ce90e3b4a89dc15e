/*
 * Share card for a video post. The title is the post content, or a fixed prompt when it has none,
 * and the video's cover image is loaded into iv_bg as a block placed before the parent's blocks.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.business.sso.share.wmp.CallbackRequestListener
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

class PostVideoShare(private val post: OriginalPost) : PostHeaderShare(post,R.layout.layout_wmp_card_original_post_video) {

    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView

    override fun getShareTitle() = post.takeIf { it.hasContent() }?.content ?: "来看看这个视频👇"

    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        // The block's completion callback is passed through CallbackRequestListener, and the
        // memory cache is skipped for this load.
        return listOf<((() -> Unit) -> Unit)> {
            RgGlideRequests.with(getBgView())
                    .asBitmap()
                    .load(post.video.picUrl())
                    .listener(CallbackRequestListener(it))
                    .withNoTransition()
                    .skipMemoryCache(true)
                    .into(getBgView())
        }.plus(super.getBlocks())
    }

    fun getBgView(): ImageView = ivBg
}
