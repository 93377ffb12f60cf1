package pdb.app.network.aws

import androidx.annotation.Keep
import unnamed.JsonKey
import unnamed.UploadFormFields

/**
 * Like AWSUploadFormData, but formData is typed UploadFormFields instead of a string map.
 */
@Keep
data class UploadEndpoint(
  @JsonKey("formData")
  val formData: UploadFormFields,
  @JsonKey("url")
  val url: String
)
