/*
 * Checks the identity and ordering rules of server data classes. Items compare by id and users by
 * username. Chat messages and conversations compare by local id when both sides have one, and by
 * id otherwise. School compares by its fields. Conversations and messages sort newest first. The
 * last test sends an OriginalPost with nested User, Poi and DateTime through a Parcel and reads it
 * back.
 */
package com.weltatix.jike.data.server.meta

import android.app.Application
import android.os.Parcel
import com.weltatix.jike.core.json.DateTime
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.user.School
import com.weltatix.jike.data.server.meta.user.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataRulesTest {

    /**
     * Builds a bare OriginalPost carrying only the given id, which may be null.
     */
    private fun post(id: String?) = OriginalPost().apply { this.id = id }

    @Test
    fun itemsAreEqualByTheirId() {
        assertEquals(post("p1"), post("p1"))
        // Equal ids must also give equal hash codes, so posts behave as keys in hash sets and
        // maps.
        assertEquals(post("p1").hashCode(), post("p1").hashCode())
        assertNotEquals(post("p1"), post("p2"))
        assertNotEquals(post(null), post(null)) // without an id an item only equals itself
        // a user's id is the username
        assertEquals(User().apply { username = "amy"; id = "1" }, User().apply { username = "amy"; id = "2" })
        // chat messages and conversations: local ids decide when both sides have one
        val sent = ChatMessage().apply { localId = "l1"; id = "m1" }
        // Equal local ids win over differing server ids.
        assertEquals(sent, ChatMessage().apply { localId = "l1"; id = "m2" })
        // Differing local ids win over equal server ids.
        assertNotEquals(sent, ChatMessage().apply { localId = "l2"; id = "m1" })
        // When only one side has a local id, the server ids decide.
        assertEquals(sent, ChatMessage().apply { id = "m1" })
        // Only one conversation has a local id, so the shared id c1 makes them equal.
        assertEquals(Conversation().apply { id = "c1" }, Conversation().apply { id = "c1"; localId = "x" })
        // school equality tells an edited form from an unchanged one
        assertEquals(School().apply { name = "A"; enrollmentYear = 2015 }, School().apply { name = "A"; enrollmentYear = 2015 })
        // The same name with a different enrollment year is not equal.
        assertNotEquals(School().apply { name = "A"; enrollmentYear = 2015 }, School().apply { name = "A"; enrollmentYear = 2016 })
    }

    @Test
    fun newestSortsFirst() {
        fun conversation(at: Long) = Conversation().apply { updatedAt = DateTime.ofMillis(at) }
        // sorted() uses the natural order, which puts the larger updatedAt first: 2, 3, 1 becomes
        // 3, 2, 1.
        assertEquals(listOf(3L, 2L, 1L), listOf(conversation(2), conversation(3), conversation(1)).sorted().map { it.updatedAt.millis })
        fun message(at: Long) = ChatMessage().apply { createdAt = DateTime.ofMillis(at) }
        assertEquals(listOf(9L, 5L), listOf(message(5), message(9)).sorted().map { it.createdAt.millis })
    }

    @Test
    fun aPostSurvivesAParcel() {
        val original = post("p1").apply {
            user = User().apply { username = "amy"; setScreenName("Amy") }
            likeCount = 7
            createdAt = DateTime.ofMillis(1000)
            poi = Poi().apply { poiId = "poi1"; name = "Cafe" }
            type = "ORIGINAL_POST"
        }
        val parcel = Parcel.obtain()
        // writeParcelable records the class, which is why readParcelable is given a class loader
        // that can find OriginalPost.
        parcel.writeParcelable(original, 0)
        // Reading starts where writing stopped unless the position is rewound to 0 first.
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<OriginalPost>(OriginalPost::class.java.classLoader)!!
        // The parcel goes back to its pool only after the copy has been read out of it.
        parcel.recycle()
        assertEquals("p1", copy.id)
        assertEquals("Amy", copy.user.screenName())
        assertEquals(7, copy.likeCount)
        assertEquals(1000L, copy.createdAt.millis)
        assertEquals("Cafe", copy.poi.name)
        // type() returns the type string set on the field.
        assertEquals("ORIGINAL_POST", copy.type())
    }
}
