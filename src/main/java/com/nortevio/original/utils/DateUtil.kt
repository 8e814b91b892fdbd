package com.nortevio.original.utils

import android.text.format.DateUtils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Each call creates a new SimpleDateFormat, because that class is not thread-safe and must not be
 * shared.
 */
object DateUtil {

    private val UTC_ZONE: TimeZone = TimeZone.getTimeZone("UTC")

    /**
     * 'Z' is a quoted literal, not a zone field. The text only means UTC because createUtcFormat
     * sets the zone.
     */
    private const val DEFAULT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"

//======================================== Date ========================================

    /**
     * Creates a new Date instance.
     *
     * @return The date.
     */
    fun now(): Date = Date()

    /**
     * Parses a Date object from its string representation using the specified pattern.
     *
     * @param datetime        The datetime string.
     * @param customPattern   An optional custom pattern to use for the conversion.
     * @return The Date object.
     * @throws ParseException
     */
    @Throws(ParseException::class)
    fun parseDate(datetime: String, customPattern: String = DEFAULT_PATTERN): Date =
        createUtcFormat(customPattern).parse(datetime)

//======================================== Millis ========================================

    fun formatMillis(millis: Long, pattern: String): String {
        // Millis are epoch-based and rendered in the device's time zone.
        val date = Date().apply { time = millis }
        return createLocalFormat(pattern).format(date)
    }

    /**
     * Parses a Date object from its string representation and return value in milliseconds.
     *
     * @param datetime        The datetime string.
     * @return The Date object in milliseconds
     * @throws ParseException
     */
    @Throws(ParseException::class)
    fun parseMillis(datetime: String): Long {
        // Parsed as UTC, so "1970-01-01T00:00:00Z" gives 0.
        return parseDate(datetime).time
    }

    /**
     * True when the value falls within the current local calendar day.
     */
    fun isToday(value: Long) = DateUtils.isToday(value)

    /** return true if date is before today
     * @param datetime on format "yyyy-MM-dd"
     * @return True of False
     */
    fun isBeforeToday(datetime: String): Boolean =
        createLocalFormat("yyyy-MM-dd").parse(datetime)!!.before(
            createLocalFormat("yyyy-MM-dd").parse(formatNow())
        )

    /** return true if date is after today
     * @param datetime on format "yyyy-MM-dd"
     * @return True of False
     */
    fun isAfterToday(datetime: String): Boolean =
        createLocalFormat("yyyy-MM-dd").parse(datetime)!!.after(
            createLocalFormat("yyyy-MM-dd").parse(formatNow())
        )

//======================================== TimeStamp ========================================

    /**
     * Formats the current time in UTC with the default pattern.
     *
     * @return The current timestamp.
     */
    fun currentTimestamp(): String = formatTimestamp(Date().time)

    /**
     * Always written in UTC with the default pattern, so 0 becomes "1970-01-01T00:00:00Z".
     */
    fun formatTimestamp(millis: Long): String =
        createUtcFormat(DEFAULT_PATTERN).format(Date().apply { time = millis })

//======================================== Format ========================================

    /**
     * Parses a UTC datetime string and formats it in the local timezone.
     * @param datetime         The datetime string to format.
     * @param pattern          The date format.
     * @return The formatted date string.
     */
    @Throws(ParseException::class)
    fun reformat(datetime: String, pattern: String): String =
        createLocalFormat(pattern).format(parseDate(datetime))

    /**
     * Formats the current date in the local timezone.
     *
     * @return The current date in the format requested by the supplied pattern
     */
    fun formatNow(pattern: String = DEFAULT_PATTERN): String {
        // Uses local time even with the default pattern, so the trailing 'Z' matches
        // currentTimestamp only when the device zone is UTC.
        return createLocalFormat(pattern).format(now())
    }

//======================================== Methods ========================================

    /**
     * Creates a DateFormat using the UTC timezone.
     * @param pattern The datetime format.
     * @return format with UTC timezone
     */
    fun createUtcFormat(pattern: String): DateFormat =
        SimpleDateFormat(pattern).apply { timeZone = UTC_ZONE }


    /**
     * Creates a DateFormat using the local timezone.
     * @param pattern The datetime format.
     * @return format with local timezone
     */
    fun createLocalFormat(pattern: String): DateFormat =
        SimpleDateFormat(pattern)

}
