/*
 * Share target that opens the repost screen for the held message and tracks a "repost_content"
 * stat event for it. With no message, neither step runs. Its label is a fixed string and it skips
 * the preview.
 */
package com.weltatix.jike.business.sso.share.platform

import android.app.Activity
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class RepostPlatform(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    override val isSharable: Boolean = false

    override val label: String
        get() = "转发动态"

    /**
     * Unlike the other targets, shareMethod here is a stored value, not a getter.
     */
    override val shareMethod: String = "Repost"

    override val icon: Drawable?
        get() = activity.drawable(R.drawable.ic_share_repost)

    override fun showsPreview(): Boolean = false

    override fun performShare() {
        shareHolder.message?.let {
            Navigator.openRepostMessage(activity, it)
            ServiceHub.statService.track(it, "repost_content")
        }
    }
}
