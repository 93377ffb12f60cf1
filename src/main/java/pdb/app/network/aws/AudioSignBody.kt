package pdb.app.network.aws

import androidx.annotation.Keep

/**
 * Keep stops shrinking from renaming contentType or duration, which lack SerializedName.
 */
@Keep
data class AudioSignBody(
  val contentType: String,
  val duration: Int
)
