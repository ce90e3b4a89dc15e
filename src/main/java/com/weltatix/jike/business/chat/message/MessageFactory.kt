/*
 * Builds outgoing chat messages and client-side private conversations. Each builder starts from a
 * new message and chains setType, fillConversationInfo and payload helpers. Every helper returns
 * its receiver with its concrete type, so the chain stays typed. fillConversationInfo stamps the
 * conversation, sender, time, a new local id and an echo that carries the per-process session id.
 * repostMessage sends an existing message to the matching builder, copying its picture and payload
 * where the type needs it.
 */
package com.weltatix.jike.business.chat.message

import android.graphics.BitmapFactory
import com.weltatix.jike.business.chat.sharecard.ShareCardContent
import com.weltatix.jike.core.json.DateTime
import com.weltatix.jike.data.server.meta.Link
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.ConversationInfo
import com.weltatix.jike.data.server.meta.chat.Echo
import com.weltatix.jike.data.server.meta.chat.Sticker
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage
import com.weltatix.jike.data.server.meta.chat.message.PictureChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ShareCardChatMessage
import com.weltatix.jike.data.server.meta.chat.message.ShareLinkChatMessage
import com.weltatix.jike.data.server.meta.chat.message.StickerChatMessage
import com.weltatix.jike.data.server.meta.chat.message.TextChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.UserManager
import java.util.UUID

object MessageFactory {
    /**
     * This is made once, when the object is first used, so every message built in the process
     * carries the same echo session id.
     */
    internal val echoSessionId = UUID.randomUUID().toString()
    /**
     * Builds the conversation on the client, with a new random localId, no unread messages, and
     * the recipient's screen name and avatar. No server id is set here.
     */
    fun createPrivateConversation(recipient: User, info: ConversationInfo): Conversation {
        return Conversation().apply {
            localId = UUID.randomUUID().toString()
            type = "PRIVATE_CHAT"
            name = recipient.screenName()
            description = ""
            picture = recipient.avatarImage
            updatedAt = DateTime.now()
            unreadCount = 0
            statusMap = info.statusMap
            user = recipient
        }
    }

    fun createTextMessage(
        conversation: Conversation,
        text: String,
        mentionUsernames: List<String>? = null,
        mentionAll: Boolean = false
    ): TextChatMessage {
        val message = TextChatMessage().setType("text")
            .fillConversationInfo(conversation)
            .putPayload("text", text)
        // Mention keys are only added when there is something to mention. For example, a null or
        // empty list with mentionAll false leaves just the "text" key in the payload.
        if (!mentionUsernames.isNullOrEmpty()) {
            message.putPayload("mentionUsernames", mentionUsernames)
        }
        if (mentionAll) {
            message.putPayload("mentionAll", mentionAll)
        }
        return message
    }

    fun createStickerMessage(conversation: Conversation, sticker: Sticker): StickerChatMessage {
        return StickerChatMessage().setType("sticker")
            .fillConversationInfo(conversation)
            .putPayload("sticker", sticker.key)
    }

    fun createImageMessage(conversation: Conversation, file: String): ImageChatMessage {
        val message = ImageChatMessage().setType("image").fillConversationInfo(conversation)
        // The file is only measured here, so the picture's width and height are taken from the
        // image at build time.
        message.attachLocalPicture(file)
        return message
    }

    fun createShareCardMessage(
        conversation: Conversation,
        data: ShareCardContent,
        pageName: String
    ): ShareCardChatMessage {
        val message = ShareCardChatMessage()
            .setType("card")
            .setRef(pageName)
            .fillConversationInfo(conversation)
        // The card picture comes from the shared content's local path and is measured the same way
        // as a sent image. The target fields are added after it.
        message.attachLocalPicture(data.picPath)
        return message.putPayload("targetId", data.id)
            .putPayload("targetType", data.type)
            .putPayload("url", data.url)
    }

    fun createShareLinkMessage(conversation: Conversation, link: Link): ShareLinkChatMessage {
        return ShareLinkChatMessage()
            .setType("link")
            .fillConversationInfo(conversation)
            .putPayload("title", link.title)
            .putPayload("abstract", link.abstractInfo)
            .putPayload("url", link.url).let { message ->
                val picture = link.picture
                // The "picture" key is left out entirely when the link has none, since putPayload
                // takes only non-null values.
                if (picture == null) message
                else message.putPayload("picture", picture)
            }
    }

    /**
     * A text repost carries only the text, so the source's mentions are not kept. Image and card
     * reposts copy the local picture and the whole payload. A link is rebuilt from the source's
     * link(). Any other type throws UnsupportedOperationException.
     */
    fun repostMessage(conversation: Conversation, message: ChatMessage): UserChatMessage {
        return when (message) {
            is TextChatMessage -> createTextMessage(conversation, message.text)
            is ShareCardChatMessage -> repostShareCardMessage(conversation, message)
            is ImageChatMessage -> repostImageMessage(conversation, message)
            is ShareLinkChatMessage -> createShareLinkMessage(conversation, message.link())
            else -> throw UnsupportedOperationException("Unsupported repost type: ${message.type}")
        }
    }


    private fun repostImageMessage(
        conversation: Conversation,
        message: ImageChatMessage
    ): ImageChatMessage {
        // The source's payload entries are copied into the new map and its Picture object is
        // reused. The conversation, sender, time and ids are all new.
        return ImageChatMessage().setType("image")
            .fillConversationInfo(conversation)
            .copyLocalPicture(message)
            .putAllPayload(message.payload)

    }

    private fun repostShareCardMessage(
        conversation: Conversation,
        message: ShareCardChatMessage
    ): ShareCardChatMessage {
        return ShareCardChatMessage()
            .setType("card")
            .fillConversationInfo(conversation)
            .copyLocalPicture(message)
            .putAllPayload(message.payload)

    }

    /**
     * The sender is whoever UserManager holds as the current user at build time, and each call
     * draws a new random localId.
     */
    private fun <T : UserChatMessage> T.fillConversationInfo(conversation: Conversation): T {
        conversationId = conversation.id()
        createdAt = DateTime.now()
        user = UserManager.getInstance().user
        conversationType = conversation.type
        echo = Echo(echoSessionId)
        localId = UUID.randomUUID().toString()
        return this
    }

    private fun <T : ChatMessage> T.setType(type: String): T {
        this.type = type
        return this
    }

    private fun <T : ChatMessage> T.setRef(ref: String): T {
        this.ref = ref
        return this
    }

    /**
     * Writes into the message's own payload map and returns the same instance. A repeated key
     * overwrites the earlier value.
     */
    private fun <T : ChatMessage> T.putPayload(key: String, value: Any): T {
        payload[key] = value
        return this
    }

    private fun <T : ChatMessage> T.putAllPayload(map: Map<String, Any?>): T {
        this.payload.putAll(map)
        return this
    }

    /**
     * Assigns the same Picture reference, so the source and the new message point at one object.
     */
    private fun <T : PictureChatMessage> T.copyLocalPicture(sourceMessage: PictureChatMessage): T {
        localPicture = sourceMessage.localPicture
        return this
    }

    // Reads only the image bounds to size the local picture.
    private fun <T : PictureChatMessage> T.attachLocalPicture(path: String): T {
        val options = BitmapFactory.Options()
            .apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds set, decodeFile makes no bitmap and only fills outWidth and
        // outHeight, so its return value is ignored.
        BitmapFactory.decodeFile(path, options)
        localPicture = Picture(path).apply {
            width = options.outWidth
            height = options.outHeight
        }
        return this
    }
}
