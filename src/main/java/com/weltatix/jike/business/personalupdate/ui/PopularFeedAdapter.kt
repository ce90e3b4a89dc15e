/*
 * Feed adapter for the popular section. It hands its three style types to
 * PersonalUpdateFeedAdapter for original posts, recommended Q&A and reposts, and sets the header
 * margin from the divider height dimension.
 */
package com.weltatix.jike.business.personalupdate.ui

import com.weltatix.jike.business.feed.ui.PersonalUpdateFeedAdapter
import com.weltatix.jike.global.StyleType
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.jellow.R

class PopularFeedAdapter(originalPostType: StyleType, qaType: StyleType, repostType: StyleType) :
        PersonalUpdateFeedAdapter(originalPostStyleType = originalPostType, recommendQAStyleType = qaType, recommendRepostStyleType = repostType) {

    override fun getHeaderMargin(): Int {
        return hostContext.dimensionPixelSize(R.dimen.list_msg_divider_height)
    }
}
