/*
 * Sends a share into the app's chat. performShare first tries to render a card image for a message
 * or topic share; when one is built, it subscribes and hands the resulting ShareCardContent to
 * ChatSharer.shareCard. Otherwise it falls back on the share type: hybrid text or link shares go
 * straight to ChatSharer, and web shares resolve a LinkInfo before sending a link. The remaining
 * members give this target its label, icon and method string, and turn off the preview.
 */
package com.weltatix.jike.business.sso.share.sharecard

import android.app.Activity
import android.graphics.drawable.Drawable
import com.weltatix.jike.business.chat.message.ChatSharer
import com.weltatix.jike.business.chat.sharecard.ShareCardContent
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.platform.BaseSharePlatform
import com.weltatix.jike.data.server.meta.Link
import com.weltatix.jike.data.server.meta.LinkInfo
import com.weltatix.jike.model.api.PostApi
import io.belvinor.android.sdk.attr.drawable
import io.belvinor.jellow.R
import io.reactivex.Observable

class ChatShareTarget(activity: Activity, shareHolder: ShareData) : BaseSharePlatform(activity, shareHolder) {

    override fun performShare() {
        // Null when the type is neither message nor topic, or when createShareImage has no card
        // for the object; the !! calls throw if the message, topic or linkUrl is missing.
        val cardContent = when {
            // share message as card
            shareHolder.isMessageType() -> shareHolder.message!!.let { message ->
                ShareCardImage.createShareImage(activity, message)
                        ?.map { ShareCardContent(it, shareHolder.linkUrl!!, message.id, message.type) }
            }
            // share topic as card
            shareHolder.type == "TOPIC" -> shareHolder.topic!!.let { topic ->
                ShareCardImage.createShareImage(activity, topic)
                        ?.map { ShareCardContent(it, shareHolder.linkUrl!!, topic.id, topic.type) }
            }
            else -> null
        }

        if (cardContent != null) {
            // The card is sent only after the image file path is emitted, so the chat receives a
            // finished image.
            cardContent.doOnSuccess { ChatSharer.shareCard(activity, it) }.subscribe()
        } else when (shareHolder.type) {
            "HYBRID" -> when (shareHolder.mediaType) {
                "text" -> shareHolder.title?.let { ChatSharer.shareText(activity, it) }
                "link" -> Link().apply {
                    // Hybrid links are built from the holder's own fields, with no network lookup.
                    this.title = shareHolder.title
                    this.abstractInfo = shareHolder.content
                    this.picture = shareHolder.thumbUrl
                    this.url = shareHolder.linkUrl
                }.let { ChatSharer.shareLink(activity, it) }
                else -> {
                }
            }
            "WEB" -> shareHolder.getDisplayTitle()?.let { url ->
                shareHolder.getExtra("option_link_info", null as LinkInfo?)?.let { Observable.just(it) }
                        ?: PostApi.getLinkInfo(url)
            }?.doOnNext { linkInfo ->
                Link().apply {
                    // The display title serves as the URL; a LinkInfo stored under
                    // option_link_info skips PostApi.getLinkInfo, and a null title shares nothing.
                    this.title = linkInfo.title
                    this.abstractInfo = linkInfo.abstractInfo
                    this.picture = linkInfo.pictureUrl
                    this.url = linkInfo.linkUrl
                }.let { ChatSharer.shareLink(activity, it) }
            }?.subscribe()
            else -> Unit
        }
    }

    override val label: String
        get() = activity.getString(R.string.platform_chat)

    override val icon: Drawable?
        get() = activity.drawable(R.drawable.ic_share_chat)

    override val shareMethod: String
        get() = "ToChat"

    /**
     * Chat shares go out without a preview step.
     */
    override fun showsPreview(): Boolean  = false
}
