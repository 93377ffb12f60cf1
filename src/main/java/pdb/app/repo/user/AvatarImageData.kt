/*
 * Holds the avatar Image read from the "avatar" key and exposes its picURL as the UrlProvider URL,
 * which may be null.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.network.bean.Image
import unnamed.UrlProvider

@Keep
data class AvatarImageData(
    @SerializedName("avatar") val avatar: Image,
) : UrlProvider {
    override fun url(): String? = avatar.picURL
}
