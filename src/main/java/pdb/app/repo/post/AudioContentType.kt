/*
 * Pairs a content-type string with an integer duration value for audio.
 */
package pdb.app.repo.post

import androidx.annotation.Keep

@Keep
data class AudioContentType(
    val contentType: String,
    val duration: Int
)
