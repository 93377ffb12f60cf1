/*
 * Wraps a list of Track objects with a total count and a nullable next string.
 */
package pdb.app.repo.deezer

import androidx.annotation.Keep

@Keep
data class Tracks(
    val data: List<Track>,
    val total: Int,
    val next: String?
)
