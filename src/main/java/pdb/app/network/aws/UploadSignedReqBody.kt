/*
 * Names an upload's bizType and content type, with shared presets for avatar (1) and background
 * (2) in JPEG, WebP and GIF.
 */
package pdb.app.network.aws

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UploadSignedReqBody(
  @SerializedName("bizType") val bizType: Int,
  @SerializedName("contentType") val contentType: String,
) {

  /**
   * Only bizType is checked, so a body with bizType 0 is neither.
   */
  fun isAvatar(): Boolean = bizType == 1
  fun isBackground(): Boolean = bizType == 2

  companion object {
    /**
     * Each getter returns the same instance on every call; data-class equality still compares both
     * fields by value.
     */
    private val AVATAR = UploadSignedReqBody(1, "image/jpeg")
    private val AVATAR_WEBP = UploadSignedReqBody(1, "image/webp")
    private val AVATAR_GIF = UploadSignedReqBody(1, "image/gif")

    private val BACKGROUND = UploadSignedReqBody(2, "image/jpeg")
    private val BACKGROUND_WEBP = UploadSignedReqBody(2, "image/webp")
    private val BACKGROUND_GIF = UploadSignedReqBody(2, "image/gif")

    fun getAvatar(): UploadSignedReqBody = AVATAR
    fun getBackground(): UploadSignedReqBody = BACKGROUND
    fun getAvatarWebp(): UploadSignedReqBody = AVATAR_WEBP
    fun getBackgroundWebp(): UploadSignedReqBody = BACKGROUND_WEBP
    fun getAvatarGif(): UploadSignedReqBody = AVATAR_GIF
    fun getBackgroundGif(): UploadSignedReqBody = BACKGROUND_GIF
  }
}
