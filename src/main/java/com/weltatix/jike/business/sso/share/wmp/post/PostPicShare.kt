/*
 * Share card for a post with pictures. The title is the post content, or a fixed prompt when the
 * post has none, and the first picture is loaded as a block placed ahead of the parent's blocks.
 */
package com.weltatix.jike.business.sso.share.wmp.post

import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.business.sso.share.wmp.CallbackRequestListener
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

open class PostPicShare(private val post: UserMessage) : PostHeaderShare(post, R.layout.layout_wmp_card_original_post_picture) {

    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView

    override fun getShareTitle() = post.takeIf { it.hasContent() }?.content ?: "来看看这张图片👇"

    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        return listOf<((() -> Unit) -> Unit)> {
            // Assumes at least one picture, since first() throws on an empty list; the memory
            // cache is skipped, and the listener receives the block's callback.
            RgGlideRequests.with(getPicView())
                    .asBitmap()
                    .load(post.pictures.first().preferMiddleUrl())
                    .withNoTransition()
                    .skipMemoryCache(true)
                    .listener(CallbackRequestListener(it))
                    .into(getPicView())
        }.plus(super.getBlocks())
    }

    fun getPicView(): ImageView = ivPic
}
