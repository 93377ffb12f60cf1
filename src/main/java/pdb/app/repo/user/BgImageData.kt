package pdb.app.repo.user

import androidx.annotation.Keep

import pdb.app.network.bean.Image

import unnamed.JsonKey
import unnamed.UrlProvider

/**
 * url() is never null-guarded because backgroundImage is required.
 */
@Keep
data class BgImageData(
  @JsonKey("backgroundImage") val backgroundImage: Image,
) : UrlProvider {
  override fun url() = backgroundImage.picURL
}
