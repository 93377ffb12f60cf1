/*
 * Pairs an audio file's URL, type and duration with a metadata string.
 */
package pdb.app.network.aws

import androidx.annotation.Keep

@Keep
data class AudioS3Data(
  val audioExtend: AudioExtend,
  val metadata: String
)
