/*
 * A share card that shows one picture from a URL and shares it under the title and mini-program id
 * of the WeChat payload. WmpShareCard supplies the layout, and init binds ivImage. getBlocks
 * returns one deferred load that draws the picture with a thin semi-white border and runs the
 * given callback through CallbackRequestListener.
 */
package com.weltatix.jike.business.sso.share.wmp

import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.data.client.ability.WmpProvider
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.hybrid.HybridPayloadShare
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class CommonShare(private val imageUrl: String, private val wechat: HybridPayloadShare.HybridShareWechat) : WmpShareCard(R.layout.layout_wmp_card_common) {
    private val shareAbility = object : WmpProvider {
        // A null wmpId is turned into an empty string here rather than passed on as null.
        override fun wmpId() = wechat.wmpId.orEmpty()
    }

    override fun getShareable(): WmpProvider {
        return shareAbility
    }

    override fun getShareTitle(): String {
        return wechat.title
    }

    @BindView(R.id.iv_image)
    lateinit var ivImage: ImageView

    init {
        bindViews()
    }

    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        return listOf {
            RgGlideRequests.with(ivImage)
                    .asBitmap()
                    .load(imageUrl)
                    .transform(RoundedCornerTransform(ivImage.context, borderWidth = ivImage.context.dip(0.5f), borderColor = ivImage.context.color(R.color.white_ar60)))
                    .listener(CallbackRequestListener { it.invoke() })
                    .withNoTransition()
                    .into(ivImage)
        }
    }
}
