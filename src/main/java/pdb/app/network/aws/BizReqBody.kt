/*
 * Request body describing media by content type, byte size, width, height and a GIF flag, under
 * fixed JSON keys.
 */
package pdb.app.network.aws

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BizReqBody(
  @SerializedName("bizType")
  val bizType: Int,
  @SerializedName("contentType")
  val contentType: String,
  @SerializedName("filesize")
  val filesize: Long,
  @SerializedName("width")
  val width: Int,
  @SerializedName("height")
  val height: Int,
  @SerializedName("isGiphy")
  val isGiphy: Boolean = false
) {
  companion object {
    fun create(
      mime: String,
      size: Long,
      width: Int,
      height: Int,
      isGif: Boolean
    ): BizReqBody {
      // create always sends bizType 0 and passes isGif into isGiphy, so the default false applies
      // only to direct construction.
      return BizReqBody(0, mime, size, width, height, isGif)
    }
  }
}
