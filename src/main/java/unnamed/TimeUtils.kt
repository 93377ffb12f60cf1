package unnamed

import java.util.concurrent.TimeUnit

object TimeUtils {
    fun millisToHours(millis: Long): Long = TimeUnit.MILLISECONDS.toHours(millis)

    /**
     * Whole minutes from epochMillis until now; null when the time is unknown (null or not
     * positive).
     */
    fun minutesSince(epochMillis: Long?): Long? {
        if (epochMillis == null || epochMillis <= 0) return null
        return TimeUnit.MILLISECONDS.toMinutes((System.currentTimeMillis() - epochMillis).coerceAtLeast(0))
    }
}
