/*
 * Defaults enable background sync and user presence, with a twelve-hour maximum sync threshold.
 */
package unnamed

import io.getstream.chat.android.models.TimeDuration

data class StatePluginConfig(
    val backgroundSyncEnabled: Boolean = true,
    val userPresence: Boolean = true,
    val syncMaxThreshold: TimeDuration = TimeDuration.hours(12),
)
