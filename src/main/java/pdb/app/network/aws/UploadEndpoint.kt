/*
 * Holds a form upload target: its URL and the typed form fields sent with it.
 */
package pdb.app.network.aws

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import unnamed.UploadFormFields

@Keep
data class UploadEndpoint(
  @SerializedName("formData")
  val formData: UploadFormFields,
  @SerializedName("url")
  val url: String
)
