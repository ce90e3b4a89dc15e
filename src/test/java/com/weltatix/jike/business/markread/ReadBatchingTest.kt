/*
 * Queues reads of 13 posts through MarkReadHandler. It checks that the server receives them as
 * track batches of 25 and 1 events, and that it records all 13 as read by the user. Each post is
 * built from minimal JSON that holds only a type and an id.
 */
package com.weltatix.jike.business.markread

import com.weltatix.jike.apiserver.routes.FeedRoutes
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class ReadBatchingTest : AppTest() {

    private fun post(id: String): OriginalPost = JsonUtil.fromJson("""{"type":"ORIGINAL_POST","id":"$id"}""", OriginalPost::class.java)!!

    @Test
    fun readsGoOutInBatchesOfAtMost25() {
        val me = loginAs()
        // Fresh ids, so no other post's events can match the filter below.
        val ids = (1..13).map { server.state.newId() }
        // each queued read is a start and an end: 26 events
        ids.forEach { MarkReadHandler.lazyInstance.queueRead(post(it)) }
        val fs = FeedRoutes.feedState(server.state)
        fun mine() = server.state.locked {
            // Keeps only batches holding an event whose properties.itemId is one of these ids.
            fs.trackBatches.filter { b -> b.any { it.getAsJsonObject("properties")?.get("itemId")?.asString in ids } }
        }
        // the 25th event goes out at once, the last one when the flush interval has passed
        waitFor { mine().size == 2 }
        // 13 reads give 26 events: 25 fill the first batch and 1 is left for the second.
        assertEquals(listOf(25, 1), mine().map { it.size })
        assertEquals(ids.toSet(), server.state.locked { fs.readItems[me.username]!!.filter { it in ids }.toSet() })
    }
}
