/*
 * Pairs a time value with a token set to uptime milliseconds at construction.
 */
package unnamed

import android.os.SystemClock

data class CountTime(val time: Long, val token: Long = SystemClock.uptimeMillis())
