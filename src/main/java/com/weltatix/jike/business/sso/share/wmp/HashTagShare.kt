/*
 * A share card for a hashtag, where the hashtag itself serves as the WmpProvider. onBind fills the
 * title, description and stats text. getBlocks returns a single deferred load that draws a fixed
 * illustration, circle-cropped, into ivBg and calls back through CallbackRequestListener. The
 * views are bound in init through bindViews.
 */
package com.weltatix.jike.business.sso.share.wmp

import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.data.client.ability.WmpProvider
import com.weltatix.jike.data.server.meta.hashtag.HashTag
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

class HashTagShare(private val hashTag: HashTag) : WmpShareCard(R.layout.layout_wmp_card_hash_tag) {

    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView
    @BindView(R.id.tv_stats)
    lateinit var tvStats: TextView

    override fun getShareable(): WmpProvider {
        return hashTag
    }

    override fun onBind() {
        tvTitle.text = hashTag.content
        tvDescription.text = hashTag.description
        tvStats.text = hashTag.statsText
    }

    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        return listOf {
            RgGlideRequests.with(ivBg)
                    .asBitmap()
                    .load("https://cdn.example/image/illustration_share_hashtag.png")
                    .listener(CallbackRequestListener { it() })
                    .withNoTransition()
                    .circleCrop()
                    .into(ivBg)
        }
    }

    override fun getShareTitle(): String {
        // Fixed share text whose last character is written as a UTF-16 surrogate pair.
        return "一起来讨论这个话题\uD83D\uDC47"
    }

    init {
        bindViews()
    }
}
