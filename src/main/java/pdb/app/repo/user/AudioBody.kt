/*
 * Request payload that carries a list of audio strings in the audios field.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class AudioBody(
    val audios: List<String>
)
