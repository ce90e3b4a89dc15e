/*
 * Share target that opens the message-card share screen for the held message and passes along the
 * data's extras bundle. It keeps the default preview.
 */
package com.weltatix.jike.business.sso.share.platform

import android.app.Activity
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R

class MessageCardPlatform(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    /**
     * Picks the card name by message type: a UgcMessage gives "PersonalUpdateCard", and any other
     * message or null gives "MessageCard". Both names are in the base card list.
     */
    override val shareMethod: String
        get() = if (shareHolder.message is UgcMessage) "PersonalUpdateCard" else "MessageCard"

    override val label: String
        get() = activity.getString(R.string.platform_message_card)

    override val icon: Drawable?
        get() = activity.drawable(R.drawable.ic_share_card)

    override fun performShare() {
        shareHolder.message?.let { Navigator.shareMessageCard(activity, it, shareHolder.getExtrasBundle()) }
    }
}
