package pdb.app.network.aws

import androidx.annotation.Keep
import unnamed.JsonKey

/**
 * isGiphy defaults to false when the constructor is called directly.
 */
@Keep
data class BizReqBody(
  @JsonKey("bizType")
  val bizType: Int,
  @JsonKey("contentType")
  val contentType: String,
  @JsonKey("filesize")
  val filesize: Long,
  @JsonKey("width")
  val width: Int,
  @JsonKey("height")
  val height: Int,
  @JsonKey("isGiphy")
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
      // bizType is always 0 here, and isGif is sent under the isGiphy key.
      return BizReqBody(0, mime, size, width, height, isGif)
    }
  }
}
