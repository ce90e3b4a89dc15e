/*
 * Exercises the log table of RgWatcherDatabase in an in-memory Room database. A query on a LIKE
 * pattern must emit again when rows are inserted, with results newest first and matched on tag or
 * message. deleteBefore must drop entries by timestamp.
 */
package com.weltatix.jike.watcher.global.room

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.weltatix.jike.watcher.global.room.domain.LogEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RgWatcherDatabaseTest {

    /**
     * allowMainThreadQueries lets the blocking calls below run on the test thread, which Room
     * otherwise refuses.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RgWatcherDatabase::class.java)
            .allowMainThreadQueries()
            .build()

    @After
    fun close() = db.close()

    private fun log(tag: String, message: String, ts: Long) = LogEntity().also {
        it.tag = tag
        it.message = message
        it.ts = ts
    }

    @Test
    fun logEntriesAreKeptFoundAndAged() {
        val dao = db.getLogDao()
        val lists = dao.list("%net%").test()
        // The first emission is the still-empty table, so waiting for it makes the insert's result
        // the second emission.
        lists.awaitCount(1, {}, 5000)
        dao.insert(log("network", "timeout", 100), log("ui", "network gone", 200), log("ui", "tap", 300))
        lists.awaitCount(2, {}, 5000)
        // newest first, matched on tag or message
        assertEquals(listOf("network gone", "timeout"), lists.values().last().map { it.message })

        // This removes "timeout" at 100 and also "network gone" at exactly 200, so the bound is
        // inclusive; only "tap" at 300 is left.
        dao.deleteBefore(200)
        assertEquals(listOf("tap"), dao.list("%").blockingFirst().map { it.message })
        lists.cancel()
    }
}
