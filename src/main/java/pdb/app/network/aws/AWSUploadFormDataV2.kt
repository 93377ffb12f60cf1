package pdb.app.network.aws

import androidx.annotation.Keep
import unnamed.JsonKey
import unnamed.SignData

@Keep
data class AWSUploadFormDataV2(
  @JsonKey("s3Endpoint")
  val s3Endpoint: AWSUploadFormData,
  @JsonKey(value = "imageEndpoint", alternate = ["audioEndpoint"])
  val uploadEndpoint: UploadEndpoint,
  @JsonKey("metadata")
  val metadata: String?,
  @JsonKey("endpoint")
  val endpoint: String?,
) : SignData
