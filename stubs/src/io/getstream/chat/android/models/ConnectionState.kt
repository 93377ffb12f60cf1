// Stand-in for the Stream Chat SDK's connection, filter and time types
// (io.getstream.chat.android.models.ConnectionState, FilterObject, TimeDuration; the SDK is not
// served).
package io.getstream.chat.android.models

/**
 * Holds the connection as one of three singleton states, and a duration as whole milliseconds
 * whose larger units truncate, so 90 000 ms reads as 1 minute.
 */
sealed class ConnectionState {
    object Connected : ConnectionState() { override fun toString() = "Connected" }
    object Connecting : ConnectionState() { override fun toString() = "Connecting" }
    object Offline : ConnectionState() { override fun toString() = "Offline" }
}

data class TimeDuration private constructor(val millis: Long) : Comparable<TimeDuration> {
    val seconds: Long get() = millis / 1000
    val minutes: Long get() = millis / 60_000
    val hours: Long get() = millis / 3_600_000
    val days: Long get() = millis / 86_400_000

    override fun compareTo(other: TimeDuration): Int = millis.compareTo(other.millis)

    companion object {
        fun millis(value: Long) = TimeDuration(value)
        fun seconds(value: Long) = TimeDuration(value * 1000)
        fun minutes(value: Long) = TimeDuration(value * 60_000)
        fun hours(value: Long) = TimeDuration(value * 3_600_000)
        fun days(value: Long) = TimeDuration(value * 86_400_000)
        fun seconds(value: Int) = seconds(value.toLong())
        fun minutes(value: Int) = minutes(value.toLong())
        fun hours(value: Int) = hours(value.toLong())
        fun days(value: Int) = days(value.toLong())
    }
}
