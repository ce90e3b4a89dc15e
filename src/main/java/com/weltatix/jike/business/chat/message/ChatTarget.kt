/*
 * Carries a chat target that is either a user or a conversation and makes it Parcelable. The two
 * fields are written and read in the same order, user first.
 */
package com.weltatix.jike.business.chat.message

import android.os.Parcel
import android.os.Parcelable
import com.weltatix.jike.core.domain.DomainEntity
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User

/**
 * 聊天的目标对象，[User] 或 [Conversation]
 **/
class ChatTarget(val user: User? = null, val conversation: Conversation? = null) :
    DomainEntity {

    /**
     * Prefers the username, then the conversation id, and otherwise returns an empty string.
     */
    fun getTargetId() = user?.username ?: conversation?.id ?: ""

    private constructor(parcel: Parcel) : this(parcel.readParcelable<User>(User::class.java.classLoader),
        parcel.readParcelable<Conversation>(Conversation::class.java.classLoader))

    override fun writeToParcel(dest: Parcel, i: Int) {
        dest.writeParcelable(user, i)
        dest.writeParcelable(conversation, i)
    }

    companion object CREATOR : Parcelable.Creator<ChatTarget> {
        override fun createFromParcel(source: Parcel) = ChatTarget(source)
        override fun newArray(size: Int) = arrayOfNulls<ChatTarget>(size)
    }
}
