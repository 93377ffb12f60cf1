/*
 * Wraps a single IRLTrack in a nested track object.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep

@Keep
data class IRLTrackData(
    val track: IRLTrack
)
