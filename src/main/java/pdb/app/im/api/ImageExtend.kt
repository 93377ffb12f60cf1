/*
 * Gson model that pairs an image's original rendition with its set of sized variants.
 */
package pdb.app.im.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ImageExtend(
    @SerializedName("origin")
    val origin: ImageItem,
    @SerializedName("sizes")
    val sizes: Sizes,
)
