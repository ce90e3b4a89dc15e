/*
 * Parses sample API responses with JsonUtil after ConverterRegistry.init has set up the app's Gson
 * for the class. Wrapper types such as REPOST and RECOMMENDED_MESSAGE hold a nested item, parsed
 * by that item's own type. Unknown feed types fall back on presentingType, or on a placeholder
 * class. Chat messages map by lower-case type, POI responses merge a given post into their lists,
 * and notifications take their type and wording from actionItem. component6 at the end lets six
 * feed items be destructured at once.
 */
package com.weltatix.jike.data.server.response

import android.app.Application
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage
import com.weltatix.jike.data.server.meta.chat.message.SystemChatMessage
import com.weltatix.jike.data.server.meta.chat.message.TextChatMessage
import com.weltatix.jike.data.server.meta.chat.message.UnknownChatMessage
import com.weltatix.jike.data.server.meta.recommend.RecommendOriginalPost
import com.weltatix.jike.data.server.meta.type.UnknownTypeNeo
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.personalupdate.UserFollowPersonalUpdate
import com.weltatix.jike.data.server.response.chat.ChatMessageListResponse
import com.weltatix.jike.global.initializer.ConverterRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * API responses parse with the gson the app configures: each list item becomes the class its
 * "type" names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResponseParsingTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun configureGson() = ConverterRegistry.init(871)
    }

    /**
     * trimIndent strips the raw-string indentation, and the !! turns a null result from unparsable
     * JSON into an immediate failure.
     */
    private inline fun <reified T> parse(json: String): T = JsonUtil.fromJson(json.trimIndent(), T::class.java)!!

    @Test
    fun feedItemsParseByType() {
        val page = parse<TypeNeoListResponse>("""
            {"data": [
              {"type": "ORIGINAL_POST", "id": "p1", "content": "hi", "likeCount": "3",
               "user": {"username": "amy", "screenName": "Amy"}, "createdAt": "2020-01-02T03:04:05.000Z"},
              {"type": "REPOST", "id": "r1", "target": {"type": "ORIGINAL_POST", "id": "p0"}},
              {"type": "PERSONAL_UPDATE", "action": "USER_FOLLOW", "users": [{"username": "amy"}],
               "targetUsernames": ["bob", "cat"]},
              {"type": "RECOMMENDED_MESSAGE", "item": {"type": "ORIGINAL_POST", "id": "p2"}},
              {"type": "NEW_KIND", "presentingType": "BANNER", "id": "b1"},
              {"type": "NEW_KIND"}
            ], "loadMoreKey": {"lastId": "p2"}}""")
        // Kotlin's List supplies component1 to component5; the private extension at the end of the
        // file supplies the sixth.
        val (post, repost, update, recommend, banner, unknown) = page.data
        post as OriginalPost
        assertEquals("hi", post.content)
        // likeCount arrives as the text 3 and still reads as the Int 3.
        assertEquals(3, post.likeCount)
        // user.id() returns the username.
        assertEquals("amy", post.user.id())
        assertEquals(1577934245000L, post.createdAt.millis)
        // The REPOST's target is parsed by its own type, so the Repost holds an OriginalPost.
        assertEquals("p0", ((repost as Repost).target as OriginalPost).id)
        // PERSONAL_UPDATE is resolved further by its action, USER_FOLLOW, to
        // UserFollowPersonalUpdate.
        assertEquals(listOf("bob", "cat"), (update as UserFollowPersonalUpdate).targetUsernames)
        assertEquals("p2", (recommend as RecommendOriginalPost).item.id)
        // An unknown type that carries a presentingType is parsed as that type, here Banner.
        assertTrue(banner is Banner)
        // An item with neither a known type nor a presentingType becomes UnknownTypeNeo instead of
        // failing the whole list.
        assertTrue(unknown is UnknownTypeNeo)
        // An object-valued loadMoreKey comes back as a map of its fields.
        assertEquals(mapOf("lastId" to "p2"), page.loadMoreKey())

        // A response without loadMoreKey gives null.
        assertNull(parse<TypeNeoListResponse>("""{"data": []}""").loadMoreKey())
    }

    @Test
    fun chatMessagesParseByLowerCaseType() {
        val messages = parse<ChatMessageListResponse>("""
            {"data": [
              {"type": "text", "id": "m1", "payload": {"text": "hello"}, "user": {"username": "amy"}},
              {"type": "image", "id": "m2", "payload": {"picture": {"picUrl": "http://p/1.jpg"}}},
              {"type": "system", "id": "m3", "payload": {"text": "joined"}},
              {"type": "poll", "id": "m4"}
            ]}""").data
        val (text, image, system, unknown) = messages
        // A text message's description is its payload text.
        assertEquals("hello", (text as TextChatMessage).getDescription())
        assertTrue(text.isValid())
        // usablePicture reads the picture nested in the payload.
        assertEquals("http://p/1.jpg", (image as ImageChatMessage).usablePicture.picUrl)
        assertEquals("[图片]", image.getDescription())
        assertFalse(image.isValid()) // a picture message needs its sender
        // markContent returns the system message's payload text.
        assertEquals("joined", (system as SystemChatMessage).markContent())
        // The unrecognised type poll falls back to UnknownChatMessage.
        assertTrue(unknown is UnknownChatMessage)
    }

    @Test
    fun poiPostsPutTheGivenPostBetweenPoiAndNearbyPosts() {
        val json = """{"data": {"poiPosts": [{"id": "here"}], "aroundPosts": [{"id": "near"}]}, "loadMoreKey": "k"}"""
        val response = parse<PoiOriginalPostResponse>(json)
        // updateList returns true when it inserts the post after the POI posts and before the
        // nearby ones; only the nearby posts are flagged nearby.
        assertTrue(response.updateList(OriginalPost().apply { id = "mine" }))
        assertEquals(listOf("here", "mine", "near"), response.data().map { it.id })
        assertEquals(listOf(false, false, true), response.data().map { it.nearby })
        // A plain string loadMoreKey is returned as it stands.
        assertEquals("k", response.loadMoreKey())
        // without nearby posts the given post is left out
        val alone = parse<PoiOriginalPostResponse>("""{"data": {"poiPosts": [{"id": "here"}]}}""")
        // Without aroundPosts, updateList reports false and the given post stays out of the list.
        assertFalse(alone.updateList(OriginalPost().apply { id = "mine" }))
        assertEquals(listOf("here"), alone.data().map { it.id })
    }

    @Test
    fun notificationsTakeTheirTypeFromTheAction() {
        // The items carry no top-level type; type() and actionString come from actionItem.
        val (like, reply, follow) = parse<NotificationListResponse>("""
            {"data": [
              {"id": "n1", "actionItem": {"type": "LIKE", "users": [{"username": "amy"}]},
               "referenceItem": {"id": "a1", "type": "ANSWER"}},
              {"id": "n2", "actionItem": {"type": "COMMENT"},
               "referenceItem": {"id": "c1", "type": "COMMENT", "targetType": "ANSWER"}},
              {"id": "n3", "actionItem": {"type": "FOLLOW"}}
            ]}""").data
        assertEquals("LIKE", like.type())
        assertEquals("赞了你的回答", like.actionString)
        // The reply is worded like the like, naming the answer: a COMMENT reference is worded by
        // its targetType, ANSWER.
        assertEquals("回复了你的回答", reply.actionString)
        assertEquals("关注了你", follow.actionString)
        // A notification without a referenceItem reports its reference as not valid, yet still has
        // its follow wording.
        assertFalse(follow.isReferenceValid)
    }
}

/**
 * List destructuring stops at component5 in the standard library; this adds a sixth, which throws
 * when the list has fewer than six items.
 */
private operator fun <T> List<T>.component6() = this[5]
