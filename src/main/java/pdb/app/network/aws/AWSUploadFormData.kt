package pdb.app.network.aws

import androidx.annotation.Keep
import unnamed.JsonKey

/**
 * Keys are fixed by JsonKey, and Keep stops shrinking from removing this class.
 */
@Keep
data class AWSUploadFormData(
  @JsonKey("formData")
  val formData: Map<String, String>,
  @JsonKey("url")
  val url: String
)
