/*
 * Pairs an S3 form upload with a second upload target; Gson fills uploadEndpoint from either
 * imageEndpoint or audioEndpoint, and metadata and endpoint may be null.
 */
package pdb.app.network.aws

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.SignData

@Keep
data class AWSUploadFormDataV2(
  @SerializedName("s3Endpoint")
  val s3Endpoint: AWSUploadFormData,
  @SerializedName(value = "imageEndpoint", alternate = ["audioEndpoint"])
  val uploadEndpoint: UploadEndpoint,
  @SerializedName("metadata")
  val metadata: String?,
  @SerializedName("endpoint")
  val endpoint: String?,
) : SignData
