package pdb.app.network.aws

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keys are fixed by SerializedName, and Keep stops shrinking from removing this class.
 */
@Keep
data class AWSUploadFormData(
  @SerializedName("formData")
  val formData: Map<String, String>,
  @SerializedName("url")
  val url: String
)
