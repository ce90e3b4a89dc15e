/*
 * Formats and parses timestamps in milliseconds, mostly in the device's default time zone, and
 * builds short labels relative to the current time. Two shared formatters handle the fixed
 * zone-suffixed pattern, and each is locked while in use. Pattern-based calls build a new
 * formatter on each call. Every calendar comes from newCalendar, so all day and year comparisons
 * use the default zone and the current moment. Most entry points treat a time of zero or less as
 * absent and return an empty string, false, or -1.
 */
package com.weltatix.jike.core.util

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import com.weltatix.jike.core.log.Logger

/** formatter for date time related format */
object DateFormatUtils {
    /**
     * Shared by parseTime; SimpleDateFormat keeps mutable state, so every use is wrapped in
     * synchronized on this instance.
     */
    private val RFC822_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.CHINA)

    /**
     * Shared by formatUtc under the same locking rule, but set to print in UTC instead of the
     * default zone.
     */
    private val UTC_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.CHINA)

    /**
     * Zones are assigned once here, so the two formatters differ only in time zone.
     */
    init {
        RFC822_FORMAT.timeZone = TimeZone.getDefault()
        UTC_FORMAT.timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmStatic
    fun formatUtc(time: Long): String {
        synchronized(UTC_FORMAT) {
            val str = UTC_FORMAT.format(time)
            // A UTC offset prints as +0000; swapping it for Z gives the compact UTC suffix that
            // parseTime turns back into +0000.
            return str.replace("+0000", "Z")
        }
    }

    /**
     * Chooses the pattern by distance from now: the same calendar day uses dayPattern, another day
     * in the same year uses monthPattern, and another year uses yearPattern.
     */
    @JvmStatic
    @JvmOverloads
    fun formatDate(
            time: Long,
            dayPattern: String = "HH:mm",
            monthPattern: String = "MM/dd",
            yearPattern: String = "yyyy/MM/dd"
    ): String {
        if (time <= 0) {
            return ""
        }
        var pattern = dayPattern
        val calendar = newCalendar()
        val defaultCal = newCalendar()

        calendar.timeInMillis = time

        // The year is compared first, because the same day-of-year number in a different year must
        // still use yearPattern.
        if (calendar.get(Calendar.YEAR) != defaultCal.get(Calendar.YEAR)) {
            pattern = yearPattern
        } else if (calendar.get(Calendar.DAY_OF_YEAR) != defaultCal.get(Calendar.DAY_OF_YEAR)) {
            pattern = monthPattern
        }
        return formatPattern(time, pattern)
    }

    @JvmStatic
    fun formatDateWithDayPattern(time: Long, dayPattern: String): String {
        return formatDate(time, dayPattern)
    }

    /**
     * Builds a fresh formatter on every call, so no lock is needed, and it always formats in the
     * default zone.
     */
    @JvmStatic
    fun formatPattern(time: Long, pattern: String): String {
        if (time <= 0) {
            return ""
        }
        val simpleDateFormat = DateFormat.getDateTimeInstance() as SimpleDateFormat
        simpleDateFormat.applyPattern(pattern)
        simpleDateFormat.timeZone = TimeZone.getDefault()
        return simpleDateFormat.format(time)
    }

    /**
     * Returns null for null or empty input, or when the text does not match the pattern; otherwise
     * returns a calendar set to the parsed instant.
     */
    @JvmStatic
    fun parseCalendar(dateTime: String?, pattern: String): Calendar? {
        if (dateTime.isNullOrEmpty()) {
            return null
        }
        val instance = DateFormat.getDateTimeInstance() as SimpleDateFormat
        instance.applyPattern(pattern)
        instance.timeZone = TimeZone.getDefault()
        return try {
            newCalendar().apply {
                this.time = instance.parse(dateTime)
            }
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Every Z is replaced with +0000 so the Z suffix written by formatUtc parses as a zero offset;
     * returns -1 for empty or unparseable text.
     */
    @JvmStatic
    fun parseTime(dateTime: String?): Long {
        if (dateTime.isNullOrEmpty()) {
            return -1
        }
        try {
            synchronized(RFC822_FORMAT) {
                return RFC822_FORMAT.parse(dateTime.replace("Z", "+0000")).time
            }
        } catch (e: ParseException) {
            Logger.e(e)
            return -1
        }
    }

    @JvmStatic
    fun isSameDay(time: Long): Boolean {
        if (time <= 0) {
            return false
        }
        return try {
            val cal = newCalendar()
            cal.timeInMillis = time

            val today = newCalendar()

            // Both day-of-year and year must match; day-of-year alone would also match the same
            // date in other years.
            cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    @JvmStatic
    fun formatRelativeShort(time: Long): String {
        if (time <= 0) {
            return ""
        }
        // less than one minute ago
        return if (System.currentTimeMillis() - time < 60_000L) {
            "刚刚"
        } else formatDate(time)
    }

    @JvmStatic
    fun formatRelative(time: Long): String {
        if (time <= 0) {
            return ""
        }
        // A future time makes delta negative, so the first branch catches it.
        val delta = System.currentTimeMillis() - time

        // thresholds: one minute, one hour, one day, ten days
        return when {
            delta < 60_000L -> "刚刚"
            // Integer division rounds down: 119 seconds gives delta 119000, and 119000 / 60000 = 1
            // minute.
            delta < 3_600_000L -> (delta / 60_000L).toString() + "分钟前"
            delta < 86_400_000L -> (delta / 3_600_000L).toString() + "小时前"
            // This bound is inclusive, so exactly ten days still gives the day form, with the
            // count 10.
            delta <= 864_000_000L -> (delta / 86_400_000L).toString() + "天前"
            else -> formatDate(time)
        }
    }

    @JvmStatic
    fun isNight(time: Long): Boolean {
        return !isDaytime(time)
    }

    @JvmStatic
    fun isDaytime(time: Long): Boolean {
        val cal = newCalendar()
        cal.timeInMillis = time
        val iHour = cal.get(Calendar.HOUR_OF_DAY)
        // Both ends are inclusive hours, so any time from 06:00 through 17:59 counts as daytime.
        return iHour in DAYTIME_START..DAYTIME_END
    }

    @JvmStatic
    fun currentYear(): Int {
        val cal = newCalendar()
        cal.timeInMillis = System.currentTimeMillis()
        return cal.get(Calendar.YEAR)
    }

    /**
     * 计算两个时间戳之间的天数差
     * 通常用于计算时间跨度，请注意由于采用日历机制，时间戳相差<24H但是自然日相差>1天时会返回1
     * @return 如果[from]大于[to]时，会返回0
     */
    @JvmStatic
    fun daysBetween(from: Long, to: Long): Int {
        if (from > to) {
            Logger.w("Ignore to count delta days when from > to ")
            return 0
        }
        // Counts calendar days, not 24-hour spans: whole years between are added with leap years,
        // then the day-of-year difference is added.
        val fromCal = newCalendar().apply { timeInMillis = from }
        val toCal = newCalendar().apply { timeInMillis = to }
        val fromDayOfYear = fromCal.get(Calendar.DAY_OF_YEAR)
        val toDayOfYear = toCal.get(Calendar.DAY_OF_YEAR)
        var fromYear = fromCal.get(Calendar.YEAR)
        val toYear = toCal.get(Calendar.YEAR)
        if (fromYear != toYear) {
            var timeDistance = 0
            while (fromYear < toYear) {   //闰年
                timeDistance += 365
                if (fromYear % 4 == 0 && fromYear % 100 != 0 || fromYear % 400 == 0) {
                    ++timeDistance
                }
                ++fromYear
            }
            // Example: from on day 365 of a common year and to on day 1 of the next year gives 365
            // + (1 - 365) = 1.
            return timeDistance + (toDayOfYear - fromDayOfYear)
        } else {
            return toDayOfYear - fromDayOfYear
        }
    }

    private const val DAYTIME_START = 6
    private const val DAYTIME_END = 17

    /**
     * Every calendar the helpers use is created here, in the default zone and locale.
     */
    @JvmStatic
    fun newCalendar(): Calendar {
        return GregorianCalendar()
    }
}
