package pdb.app.network.aws

import androidx.annotation.Keep

/**
 * Keep stops shrinking from renaming these properties, which carry no SerializedName.
 */
@Keep
data class AudioExtend(
  val url: String,
  val contentType: String,
  val duration: Int
)
