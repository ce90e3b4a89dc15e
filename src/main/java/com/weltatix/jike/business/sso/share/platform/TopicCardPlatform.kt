/*
 * Share target that opens the topic-card share screen for the held topic with the data's extras
 * bundle. It keeps the default preview.
 */
package com.weltatix.jike.business.sso.share.platform

import android.app.Activity
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class TopicCardPlatform(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    override val shareMethod: String
        get() = "TopicCard"

    override val label: String
        get() = activity.getString(R.string.platform_topic_card)

    override val icon: Drawable?
        get() = activity.drawable(R.drawable.ic_share_qrcode)

    override fun performShare() {
        // With no topic nothing opens. The "TopicCard" name matches the base card list.
        shareHolder.topic?.let { Navigator.shareTopicCard(activity, it, shareHolder.getExtrasBundle()) }
    }
}
