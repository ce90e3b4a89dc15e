/*
 * Renders a Preview card with a rounded background picture over a placeholder color, an icon, a
 * title and an optional description. init inflates the layout once, and each bind call refills
 * every view from the given Preview.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.NightConstraintLayout
import com.weltatix.jike.data.server.meta.news.Preview
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.layout_topic_headline_preivew.view.*

class TopicHeadlinePreviewContainer @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NightConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.layout_topic_headline_preivew, this)
    }

    fun bind(preview: Preview) {
        // A missing picture gives an empty URL instead of null, and the placeholder color fills
        // the background until a load completes.
        RgGlideRequests.with(ivBackground)
            .load(preview.picture?.picUrl.orEmpty())
            .placeholderResId(R.color.image_placeholder)
            .transform(RoundedCornerTransform(context))
            .into(ivBackground)

        RgGlideRequests.with(ivIcon)
            .load(preview.iconUrl)
            .into(ivIcon)

        tvTitle.text = preview.title
        // Hidden when description is null; the text is set only when a description exists.
        tvContent.takeIfVisible { preview.description != null }
            ?.apply {
                text = preview.description
            }

    }

}
