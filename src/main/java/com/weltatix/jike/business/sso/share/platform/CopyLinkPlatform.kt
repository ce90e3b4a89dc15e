/*
 * Share target that copies the data's display title to the clipboard, shows a toast saying the
 * link was copied, and posts a "copy" button event. Like the browser target, it uses a gray-tinted
 * icon and skips the preview.
 */
package com.weltatix.jike.business.sso.share.platform

import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.ClipboardUtil

import android.app.Activity
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.web.hybrid.WebButton
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class CopyLinkPlatform(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    override val shareMethod: String
        get() = "Copy"

    override val label: String
        get() = activity.getString(R.string.platform_copy)

    override val icon: Drawable?
        get() = DrawableUtils.tintDrawable(activity.drawable(R.drawable.ic_share_copylink), activity.color(R.color.text_medium_gray))


    override fun showsPreview(): Boolean = false

    override fun performShare() {
        // The toast and the event follow no matter what text was copied, so the user always sees
        // the confirmation after this call.
        ClipboardUtil.copyText(shareHolder.getDisplayTitle())
        Toaster.showText("已复制链接")
        EventBusHelper.post(WebButton.ofText("copy"))
    }
}
