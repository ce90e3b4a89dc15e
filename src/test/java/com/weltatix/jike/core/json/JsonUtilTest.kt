/*
 * Covers JsonUtil's lenient Gson reading once configure has installed its adapters for the class.
 * Numeric and boolean fields accept text, booleans and null. A bad number falls back to zero
 * instead of failing the whole parse. DateTime reads epoch millis, ISO text or null. Holder starts
 * every field at a non-default value, so a test can tell a value that was read from one left
 * untouched.
 */
package com.weltatix.jike.core.json

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JsonUtilTest {

    class Holder {
        var count: Int = -1
        var boxed: Int? = -1
        var total: Long = -1
        var ratio: Float = -1f
        var liked: Boolean = true
        var boxedLiked: Boolean? = true
        var createdAt: DateTime? = null
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun configure() {
            // Runs once before any test, so every fromJson and toJson call below goes through the
            // configured adapters.
            JsonUtil.configure(GsonBuilder(), 1.0)
        }
    }

    @Test
    fun lenientPrimitivesReadNullBooleanAndTextAsNumbers() {
        val h = JsonUtil.fromJson(
            """{"count":"12","boxed":null,"total":true,"ratio":"1.5","liked":"TRUE","boxedLiked":1}""",
            Holder::class.java
        )!!
        assertEquals(12, h.count)
        // boxed fields get the same lenient adapters as primitive ones
        assertEquals(0, h.boxed)
        // A JSON boolean where a Long is expected reads as 0, even for true.
        assertEquals(0L, h.total)
        assertEquals(1.5f, h.ratio)
        // Boolean text is matched regardless of case, so the text TRUE reads as true.
        assertTrue(h.liked)
        // A number for a Boolean? reads as false here, even the value 1.
        assertEquals(false, h.boxedLiked)
    }

    @Test
    fun badNumbersFallBackToZeroWithoutFailingTheParse() {
        val h = JsonUtil.fromJson("""{"count":1.5,"total":"x","ratio":"y"}""", Holder::class.java)!!
        // 1.5 is not a whole number, so the Int falls back to 0 rather than being truncated to 1.
        assertEquals(0, h.count)
        assertEquals(0L, h.total)
        assertEquals(0f, h.ratio)
    }

    @Test
    fun dateTimeReadsMillisIsoTextAndNull() {
        assertEquals(1500L, JsonUtil.fromJson("""{"createdAt":1500}""", Holder::class.java)!!.createdAt!!.millis)
        assertEquals(
            1577836800000L,
            JsonUtil.fromJson("""{"createdAt":"2020-01-01T00:00:00.000Z"}""", Holder::class.java)!!.createdAt!!.millis
        )
        // A JSON null does not leave createdAt null; it becomes a DateTime whose millis is -1.
        assertEquals(-1L, JsonUtil.fromJson("""{"createdAt":null}""", Holder::class.java)!!.createdAt!!.millis)
        // what is written reads back the same
        val json = JsonUtil.toJson(Holder().apply { createdAt = DateTime.ofMillis(42L) })
        assertEquals(42L, JsonUtil.fromJson(json, Holder::class.java)!!.createdAt!!.millis)
    }

    @Test
    fun brokenJsonGivesNull() {
        // A truncated document yields null rather than throwing out of fromJson.
        assertFalse(JsonUtil.fromJson("{\"count\":", Holder::class.java) != null)
    }
}
