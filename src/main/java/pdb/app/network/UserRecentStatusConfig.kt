package pdb.app.network

import androidx.annotation.Keep

/**
 * When a user's last-seen time is shown: the exact time below [shortThreshold] hours, "recently"
 * below [longThreshold] hours, nothing after.
 */
@Keep
data class UserRecentStatusConfig(
    val shortThreshold: Int = 24,
    val longThreshold: Int = 72,
)
