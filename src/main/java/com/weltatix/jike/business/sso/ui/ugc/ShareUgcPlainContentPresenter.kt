/*
 * Shows a message's plain text in the share view, sizing it by the content's character count.
 * Short text gets the largest size and medium text a smaller one. Long text gets the smallest
 * size, a darker colour and the wider layout from the base class's adjustContentLayout. The
 * creation time is shown under the text through formatDate.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.ui.activity.RgGenericActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

/**
 * A presenter to bind plain content of ugc message to view
 */
class ShareUgcPlainContentPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {
    companion object {
        /**
         * Inclusive character-count limits for the two larger text sizes.
         */
        const val FOUR_LINES_MAX_WORD_NUMBER = 45
        const val SIX_LINES_MAX_WORD_NUMBER = 280
    }

    @BindView(R.id.lay_content_container)
    lateinit var layContentContainer: View
    @BindView(R.id.iv_avatar)
    lateinit var ivAvatar: View
    @BindView(R.id.lay_container_plain_content)
    lateinit var layPlainContent: View
    @BindView(R.id.tv_plain_content)
    lateinit var tvPlainContent: TextView
    @BindView(R.id.tv_plain_time)
    lateinit var tvPlainTime: TextView

    fun bindPlainContent(ugcMessage: UgcMessage) {
        layPlainContent.visibility = View.VISIBLE
        val content = ugcMessage.content
        val textSizeDimensionId: Int
        val contentLength = content.length
        // Length counts the UTF-16 chars of content. A length of exactly 45 matches this branch
        // first, so text_20 covers 46 to 280 (for example, 120 characters), and 281 and up reach
        // the last branch.
        if (0 <= contentLength && contentLength <= FOUR_LINES_MAX_WORD_NUMBER) {
            textSizeDimensionId = R.dimen.text_30
        } else if (FOUR_LINES_MAX_WORD_NUMBER <= contentLength
                && contentLength <= SIX_LINES_MAX_WORD_NUMBER) {
            textSizeDimensionId = R.dimen.text_20
        } else {
            textSizeDimensionId = R.dimen.text_16
            adjustContentLayout()
            tvPlainContent.setTextColor(activity.color(R.color.text_very_dark_gray))
        }
        val textSize = ResUtil.getDimensionPixelSize(textSizeDimensionId)
        // The dimension is already resolved to pixels, so COMPLEX_UNIT_PX keeps it from being
        // scaled a second time.
        tvPlainContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        tvPlainContent.text = content
        tvPlainTime.text = formatDate(ugcMessage.createdAt.millis)
    }

}
