package unnamed

import android.content.Context
import android.text.format.DateUtils

/**
 * Formats post times relative to now ("5 min. ago", "Yesterday", a date for older ones).
 */
object TimeFormatter {
    /** [timestamp] may be in seconds or milliseconds. */
    fun formatTime(context: Context, timestamp: Long): String {
        val millis = if (timestamp in 1 until 100_000_000_000L) timestamp * 1000 else timestamp
        val now = System.currentTimeMillis()
        if (now - millis < DateUtils.MINUTE_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.SECOND_IN_MILLIS).toString()
        }
        return DateUtils.getRelativeTimeSpanString(
            millis, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
        ).toString()
    }
}
