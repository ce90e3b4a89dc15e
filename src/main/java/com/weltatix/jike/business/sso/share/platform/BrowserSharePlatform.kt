/*
 * Share target that passes the data's display title to the navigator as a URL to open in a new
 * task, then posts a "browser" button event. It tints its icon medium gray and turns off the
 * preview.
 */
package com.weltatix.jike.business.sso.share.platform

import com.weltatix.jike.core.util.DrawableUtils
import android.app.Activity
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.web.hybrid.WebButton
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class BrowserSharePlatform(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    override val shareMethod: String
        get() = "Browser"

    override val label: String
        get() = activity.getString(R.string.platform_browser)

    override val icon: Drawable?
        get() = DrawableUtils.tintDrawable(activity.drawable(R.drawable.ic_share_browser), activity.color(R.color.text_medium_gray))


    override fun showsPreview(): Boolean = false

    override fun performShare() {
        // When getDisplayTitle returns null nothing is opened, but the event below is still
        // posted.
        shareHolder.getDisplayTitle()?.let { Navigator.jumpToUrlInNewTask(activity, it) }
        EventBusHelper.post(WebButton.ofText("browser"))
    }
}
