/*
 * Wraps a Gson-mapped background Image and exposes its picURL through UrlProvider's url().
 */
package pdb.app.repo.user

import androidx.annotation.Keep

import pdb.app.network.bean.Image

import com.google.gson.annotations.SerializedName
import unnamed.UrlProvider

@Keep
data class BgImageData(
  @SerializedName("backgroundImage") val backgroundImage: Image,
) : UrlProvider {
  override fun url() = backgroundImage.picURL
}
