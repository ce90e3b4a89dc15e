/*
 * Reads the chat screen's extras once, at construction, to identify the chat they open. matches
 * tests a conversation against them, and equals and hashCode let two launches of the same chat
 * compare equal. A null Bundle leaves all three values null, so matches then returns false.
 */
package com.weltatix.jike.business.chat.message

import android.os.Bundle
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User

/**
 * The launch parameters of the chat screen, read from its intent extras: a conversation, or a
 * recipient (user or username) to start a private chat with.
 */
class ChatLauncher(extras: Bundle?) {
    val conversation: Conversation? = extras?.getParcelable("chat_conversation")
    val recipient: User? = extras?.getParcelable("chatRecipient")
    val username: String? = extras?.getString("chatUsername")

    /**
     * True when the given conversation is the one this screen chats in: the same conversation, or
     * a private chat with the recipient.
     */
    fun matches(conversation: Conversation): Boolean {
        // When a conversation was given, it alone decides; recipient and username are never
        // consulted, even if it differs.
        this.conversation?.let { return it == conversation }
        // The recipient's username wins over the plain username; with neither, nothing matches.
        val name = recipient?.username ?: username ?: return false
        return conversation.user?.username == name
    }

    override fun equals(other: Any?): Boolean {
        return other is ChatLauncher && other.conversation == conversation &&
                other.recipient?.username == recipient?.username && other.username == username
    }

    /**
     * Hashes the first non-null of conversation id, recipient username and username; when all are
     * null, the hash is 0.
     */
    override fun hashCode(): Int = (conversation?.id() ?: recipient?.username ?: username).hashCode()
}
