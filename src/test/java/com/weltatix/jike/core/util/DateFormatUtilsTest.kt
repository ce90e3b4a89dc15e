/*
 * Checks DateFormatUtils against the live clock. formatRelative picks a just-now, minutes, hours
 * or days wording by how far back a time lies, and falls back to formatDate for old times.
 * isDaytime tests the local hour. parseTime turns ISO text into epoch millis, or -1.
 */
package com.weltatix.jike.core.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

class DateFormatUtilsTest {

    private val now get() = System.currentTimeMillis()

    @Test
    fun relativeTimeStepsFromJustNowToDaysThenToTheDate() {
        assertEquals("刚刚", DateFormatUtils.formatRelative(now - 30_000L))
        // The extra second keeps each offset clear of its unit boundary, so 5 min 1 s reliably
        // reads as 5 minutes.
        assertEquals("5分钟前", DateFormatUtils.formatRelative(now - 5 * 60_000L - 1_000L))
        assertEquals("2小时前", DateFormatUtils.formatRelative(now - 2 * 3_600_000L - 1_000L))
        assertEquals("3天前", DateFormatUtils.formatRelative(now - 3 * 86_400_000L - 1_000L))
        // 40 days back is past the day-count wording, so the plain formatted date is expected.
        val old = now - 40 * 86_400_000L
        assertEquals(DateFormatUtils.formatDate(old), DateFormatUtils.formatRelative(old))
        assertEquals("", DateFormatUtils.formatRelative(0L))
    }

    @Test
    fun daytimeIsSixToSeventeenOClock() {
        // at() keeps today's date, seconds and default time zone, and sets only the hour and
        // minute.
        fun at(hour: Int, minute: Int) = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        }.timeInMillis
        assertFalse(DateFormatUtils.isDaytime(at(5, 59)))
        assertTrue(DateFormatUtils.isDaytime(at(6, 0)))
        assertTrue(DateFormatUtils.isDaytime(at(17, 59)))
        // 18:00 is already outside, so daytime covers 6:00 up to but not including 18:00.
        assertFalse(DateFormatUtils.isDaytime(at(18, 0)))
    }

    @Test
    fun isoTextParsesToMillisAndBadTextToMinusOne() {
        assertEquals(1577836800000L, DateFormatUtils.parseTime("2020-01-01T00:00:00.000Z"))
        // Text that is not ISO, and null, both give -1 rather than throwing.
        assertEquals(-1L, DateFormatUtils.parseTime("yesterday"))
        assertEquals(-1L, DateFormatUtils.parseTime(null))
    }
}
