/*
 * Describes an image by its width, height, URL and type, and can hold named size variants of
 * itself.
 */
package pdb.app.repo.irl

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MultiSizeImage(
    @SerializedName("height") val height: Double,
    @SerializedName("picURL") val picURL: String,
    @SerializedName("type") val type: String,
    @SerializedName("width") val width: Double,
    val sizes: Map<String, MultiSizeImage>? = null
) {

    companion object {
        /**
         * Sets zero dimensions, empty URL and type, and no sizes; Story.createEmpty uses it for
         * both images.
         */
        fun createEmpty(): MultiSizeImage {
            return MultiSizeImage(0.0, "", "", 0.0)
        }
    }

}
