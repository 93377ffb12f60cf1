package unnamed

import android.content.Context
import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Dates and durations as the screens show them: relative times for posts and messages
 * ("5 minutes ago"), full dates for records and logs, and h:mm:ss countdowns.
 */
object DateFormatter {

    /** [millis] as a local date and time, e.g. "2024-05-01 13:45:10". */
    @JvmStatic
    fun format(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))

    /** How long ago [timestamp] was, e.g. "5 minutes ago"; older than a week gives the date. */
    @JvmStatic
    fun format(context: Context, timestamp: Long): String {
        val now = System.currentTimeMillis()
        if (now - timestamp < DateUtils.MINUTE_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.SECOND_IN_MILLIS).toString()
        }
        if (now - timestamp < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(timestamp, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString()
        }
        return formatDate(context, timestamp)
    }

    @JvmStatic
    fun formatTime(context: Context, timestamp: Long): String = format(context, timestamp)

    @JvmStatic
    fun formatTimestamp(context: Context, timestamp: Long): String = format(context, timestamp)

    /** A short local date and time, e.g. "May 1, 13:45". */
    @JvmStatic
    fun formatTime(millis: Long): String =
        DateUtils.formatDateTime(AppContext.application(), millis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH)

    /** The day of [millis], with the year when it is not this year. */
    @JvmStatic
    fun formatDate(context: Context, millis: Long): String =
        DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)

    /** A readable date such as "May 1, 2024". */
    @JvmStatic
    fun time2readable(millis: Long): String =
        DateUtils.formatDateTime(AppContext.application(), millis,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH)

    /** When someone was last seen, relative to now. */
    @JvmStatic
    fun message(context: Context, lastSeen: Long): String = format(context, lastSeen)

    @JvmStatic
    fun toHours(millis: Long): Long = TimeUnit.MILLISECONDS.toHours(millis)

    @JvmStatic
    fun toMinutes(millis: Long): Long = TimeUnit.MILLISECONDS.toMinutes(millis)

    /** Whole minutes in [millis]. */
    @JvmStatic
    fun formatElapsed(millis: Long): Long = TimeUnit.MILLISECONDS.toMinutes(millis)

    /** Whole days from [millis] until now. */
    @JvmStatic
    fun daysSince(millis: Long): Long = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - millis)

    /** [seconds] as "h:mm:ss", or "mm:ss" under an hour. */
    @JvmStatic
    fun formatSeconds(seconds: Long): String {
        val s = seconds.coerceAtLeast(0)
        val h = s / 3600
        val m = s % 3600 / 60
        val sec = s % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, sec)
        else String.format(Locale.US, "%02d:%02d", m, sec)
    }

    @JvmStatic
    fun formatCountDown(seconds: Long): String = formatSeconds(seconds)

    @JvmStatic
    fun formatTimeCountDown(seconds: Long): String = formatSeconds(seconds)
}
