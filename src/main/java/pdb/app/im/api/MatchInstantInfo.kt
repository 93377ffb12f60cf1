/*
 * Match state: id, channelID, integer progress, and an optional stop timestamp.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class MatchInstantInfo(
    val id: String,
    val channelID: String,
    val progress: Int,
    val stopTimestamp: Long?,
)
