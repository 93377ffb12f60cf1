/*
 * Gson model for a list of audio clips with an optional prompt; either field may be absent.
 */
package pdb.app.repo.audios

import androidx.annotation.Keep

@Keep
data class AudioData(
    val prompt: String? = null,
    val audios: List<Audio>?
)
