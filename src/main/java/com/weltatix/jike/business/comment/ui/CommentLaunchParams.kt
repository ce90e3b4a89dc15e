/*
 * Carries the id, type and scroll option of a message that opens a comment screen, plus optional
 * user, extra and topic references, and moves them across a Parcel. Three constructors fill the
 * fields from a Message or from a bare id and type. The Parcel constructor reads the same six
 * values in the order writeToParcel writes them, so both must change together. isValid accepts a
 * non-empty id only when the type is in supportedTypes.
 */
package com.weltatix.jike.business.comment.ui

import android.os.Parcel
import android.os.Parcelable
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.UserMessage

/**
 * Identifies a message by id and type, together with its scroll option and optional references.
 */
class CommentLaunchParams : DomainEntity {

    val messageId: String
    val messageType: String
    val scrollOption: CommentState

    var userRef: String? = null
    var extraId: String? = null
    var topicId: String? = null

    private val supportedTypes = listOf("OFFICIAL_MESSAGE", "ORIGINAL_POST", "REPOST", "ANSWER")

    /**
     * Delegates to the id/type constructor, so the scroll option is a fresh default CommentState;
     * userRef is set only when the message is a UserMessage.
     */
    constructor(message: Message) : this(message.id, message.type) {
        if (message is UserMessage) {
            userRef = message.user.ref
        }
        topicId = message.topic?.id
    }

    /**
     * Unlike the single-argument constructor, this leaves userRef null even for a UserMessage.
     */
    constructor(message: Message, scrollOption: CommentState) {
        this.messageId = message.id
        this.messageType = message.type
        this.scrollOption = scrollOption
        topicId = message.topic?.id
    }

    constructor(id: String, type: String) {
        this.messageId = id
        this.messageType = type
        this.scrollOption = CommentState()
    }


    /**
     * For example, a non-empty id with type "COMMENT" returns false because that type is not in
     * supportedTypes.
     */
    fun isValid(): Boolean {
        return messageId.isNotEmpty()
                && messageType.isNotEmpty()
                && supportedTypes.contains(messageType)
    }

    constructor(`in`: Parcel) {
        // The !! throws NullPointerException if the Parcel holds a null id, type or CommentState.
        messageId = `in`.readString()!!
        messageType = `in`.readString()!!
        scrollOption = `in`.readParcelable<CommentState>(CommentState::class.java.classLoader)!!
        userRef = `in`.readString()
        extraId = `in`.readString()
        topicId = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(messageId)
        dest.writeString(messageType)
        dest.writeParcelable(scrollOption, flags)
        dest.writeString(userRef)
        dest.writeString(extraId)
        dest.writeString(topicId)
    }


    companion object CREATOR : Parcelable.Creator<CommentLaunchParams> {
        override fun createFromParcel(source: Parcel): CommentLaunchParams = CommentLaunchParams(source)
        override fun newArray(size: Int): Array<CommentLaunchParams?> = arrayOfNulls(size)
    }
}
