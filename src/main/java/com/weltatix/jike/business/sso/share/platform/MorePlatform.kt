/*
 * Share target that starts a plain-text ACTION_SEND intent built from the data. performShare wraps
 * the intent in the system chooser and shareDirectly sends it bare. Among these targets only this
 * one overrides needsChooser to true, so isShareable returns true here unless the data is a card
 * type.
 */
package com.weltatix.jike.business.sso.share.platform

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.web.hybrid.WebButton
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class MorePlatform(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    override val shareMethod: String
        get() = "More"

    override val label: String
        get() = activity.getString(R.string.platform_more)

    override val icon: Drawable?
        get() = activity.drawable(R.drawable.ic_share_more)

    override fun needsChooser(): Boolean = true

    override fun showsPreview(): Boolean = false

    override fun performShare() {
        sendShareIntent(true)
    }

    override fun shareDirectly() {
        sendShareIntent(false)
    }

    private fun sendShareIntent(makeChooser: Boolean) {
        var sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TITLE, shareHolder.title)
            // Joins content and display title with one space, so "Hi" and "x" give "Hi x". A null
            // part appears as the text null.
            putExtra(Intent.EXTRA_TEXT, "${shareHolder.content} ${shareHolder.getDisplayTitle()}")
            type = "text/plain"
        }
        if (makeChooser) {
            // The chooser makes the user pick the receiving app each time instead of going to a
            // default.
            sendIntent = Intent.createChooser(sendIntent, ResUtil.getString(R.string.share_more_title))
        }
        Navigator.startIntent(activity, sendIntent)
        EventBusHelper.post(WebButton.ofText("more"))
    }
}
